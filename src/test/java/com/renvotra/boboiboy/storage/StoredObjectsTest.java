/*
 * Exercises AppHelper.saveObject and loadObject on the app's preference file. Values are stored as
 * strings: Base64 when plain and upper-case hex when encrypted. Bitmaps are kept as JPEG bytes,
 * and a background mode writes the value later. The three flags after the value are bitmap,
 * background and encrypt, in that order, as the calls here use them.
 */
package com.renvotra.boboiboy.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.renvotra.boboiboy.config.AppSettings;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppHelper.saveObject/loadObject: plain and encrypted values, bitmaps, background saves. */
@RunWith(RobolectricTestRunner.class)
public class StoredObjectsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHelper helper = new AppHelper();

    /**
     * Reads the raw stored string straight from the preference file, without going through
     * loadObject.
     */
    private String stored(String key) {
        return context.getSharedPreferences(AppSettings.PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void objectsComeBackAsSavedWithOrWithoutEncryption() {
        HashMap<String, String> files = new HashMap<>();
        files.put("http://x/a.jpg", "content://downloads/1");
        assertTrue(helper.saveObject(context, "plain", files, false, false, false));
        assertEquals(files, helper.loadObject(context, "plain", false));
        // Decoding must not throw, which shows the plain form is Base64.
        Base64.decode(stored("plain"), 0);

        assertTrue(helper.saveObject(context, "secret", files, false, false, true));
        // The encrypted form is upper-case hex and differs from the plain form of the same map.
        assertTrue(stored("secret"), stored("secret").matches("[0-9A-F]+"));
        assertNotEquals(stored("plain"), stored("secret"));
        assertEquals(files, helper.loadObject(context, "secret", true));

        assertNull(helper.loadObject(context, "missing", false));
        // Reading an encrypted value without the encrypt flag gives null. A bare Object can't be
        // saved, so the call returns false and leaves nothing to load.
        assertNull(helper.loadObject(context, "secret", false));
        assertFalse(helper.saveObject(context, "bad", new Object(), false, false, false));
        assertNull(helper.loadObject(context, "bad", false));
    }

    @Test
    public void bitmapsAreStoredAsJpegAndBackgroundSavesLand() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        helper.saveObject(context, "pic", bitmap, true, false, false);
        byte[] jpeg = (byte[]) helper.loadObject(context, "pic", false);
        // 0xFF 0xD8 is the JPEG start-of-image marker; loadObject returns the stored bytes, not a
        // Bitmap.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());

        // The background save returns true right away; the loop then polls for up to 2 s of real
        // time until the value appears.
        assertTrue(helper.saveObject(context, "later", "MY", false, true, false));
        for (int i = 0; i < 200 && stored("later") == null; i++) Thread.sleep(10);
        assertEquals("MY", helper.loadObject(context, "later", false));
    }
}
