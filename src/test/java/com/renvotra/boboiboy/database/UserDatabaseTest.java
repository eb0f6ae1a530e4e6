/*
 * Checks UserDatabaseHelper's user table under Robolectric. A row written through the writable
 * database reads back column for column. Both onUpgrade and onDowngrade leave the table empty but
 * still present, since a row is inserted between the two calls.
 */
package com.renvotra.boboiboy.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user database: its table holds rows, and a version change starts it afresh. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst followed by getInt(0) gives the row
     * count, including 0.
     */
    private static int count(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM user", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void userTableKeepsRowsUntilAVersionChange() {
        UserDatabaseHelper helper = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("userid", "u1");
        row.put("username", "Ali");
        row.put("installationdate", "2016-01-02");
        db.insert("user", null, row);
        try (Cursor c = db.query("user", new String[]{"userid", "username", "installationdate"}, null, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("u1|Ali|2016-01-02", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        assertEquals(1, count(db));

        // Calling onUpgrade directly on the open database, from version 1 to 2, runs the code a
        // version change would. The table must still exist afterwards for the insert below.
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, count(db));
        db.insert("user", null, row);
        helper.onDowngrade(db, 2, 1);
        assertEquals(0, count(db));
        helper.close();
    }
}
