/*
 * Opens or creates the SQLite file UserReader.db at schema version 1. It holds a single user table
 * with an integer primary key and three text columns. Any version change, upgrade or downgrade,
 * drops the table and recreates it empty, which discards every stored row.
 */
package com.renvotra.boboiboy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    public UserDatabaseHelper(Context context){
        super(context, "UserReader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY,userid TEXT,username TEXT,installationdate TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db,int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
