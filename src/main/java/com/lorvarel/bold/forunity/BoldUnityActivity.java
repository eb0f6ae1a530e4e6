/*
 * Bridges a Unity caller into the Bold payment flow. It reads the receiving game object name and a
 * BoldInfo from its launch intent, builds the flow intent with BoldIntents, and starts it for a
 * result. When that result returns, it passes the outcome to UnityResultSender and closes itself.
 */
package com.lorvarel.bold.forunity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvarel.bold.BoldIntents;
import com.lorvarel.bold.BoldInfo;

public class BoldUnityActivity extends Activity {
    /**
     * Tags the flow's result, so onActivityResult forwards only replies to this request.
     */
    private static final int REQ_BOLD = 1234;
    private String gameObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-read on every onCreate, including after recreation, because the field is not saved in
        // the Bundle and the result callback needs it.
        gameObject = getIntent().getStringExtra("GameObj");
        BoldInfo info = (BoldInfo) getIntent().getSerializableExtra("BoldInfo");
        Intent intent = BoldIntents.createIntent(this, info);
        // A recreated bridge waits for the flow it started before.
        if (savedInstanceState == null)
            startActivityForResult(intent, REQ_BOLD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_BOLD) {
            // Forward results to Unity
            UnityResultSender.sendResult(gameObject, resultCode, data);
            // Closes the bridge once the result has been forwarded, which hands control back to
            // the Unity screen.
            finish();
        }
    }
}
