/*
 * Keeps at most one StringPair in the default SharedPreferences under a single key. A process-wide
 * instance is shared, so every caller sees the same stored value.
 */
package com.lorvarel.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvarel.internal.model.StringPair;

public class FailedSmsStore {

    private final SharedPreferences prefs;

    private static FailedSmsStore instance;

    private FailedSmsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's context is used to open the preferences; later contexts are ignored.
     */
    public static FailedSmsStore getInstance(Context context){
        if(instance == null){
            instance = new FailedSmsStore(context);
        }

        return instance;
    }

    /**
     * Passing null removes the key, which is how a successful retry clears it. commit writes
     * synchronously before returning.
     */
    public void saveFailedSms(StringPair info){
        SharedPreferences.Editor editor = prefs.edit();

        if (info != null) {
            editor.putString("failed_sms_info", info.toString());
        } else {
            editor.remove("failed_sms_info");
        }

        editor.commit();
    }

    /**
     * Returns null when nothing is stored.
     */
    public StringPair loadFailedSms(){
        String data = prefs.getString("failed_sms_info", null);
        if (data != null) {
            return StringPair.parse(data);
        }
        return null;
    }
}
