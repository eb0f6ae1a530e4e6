/*
 * Packs a BoldInfo into an Intent that opens StartBoldActivity, and reads it back from such an
 * Intent.
 */
package com.lorvarel.bold;

import android.content.Context;
import android.content.Intent;

import com.lorvarel.bold.activities.StartBoldActivity;

public class BoldIntents {
    public static Intent createIntent(Context context, BoldInfo boldInfo) {
        Intent intent = new Intent(context, StartBoldActivity.class);
        // The key must match the one read in getBoldInfo.
        intent.putExtra("BoldInfo", boldInfo);
        return intent;
    }

    public static BoldInfo getBoldInfo(Intent intent){
        // Returns null when the extra is absent; the cast throws if another type was stored under
        // this key.
        return (BoldInfo)intent.getSerializableExtra("BoldInfo");
    }
}
