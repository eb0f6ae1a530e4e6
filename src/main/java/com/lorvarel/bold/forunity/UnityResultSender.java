package com.lorvarel.bold.forunity;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class UnityResultSender {

    /**
     * data may be null, as when the flow is backed out of. A missing extra shows up as the text
     * "null" in the message. For example: "0|T1|O1|2".
     */
    static void sendResult(String gameObject, int resultCode, Intent data) {
        if (data == null)
            data = new Intent();

        // Convert result code to flag
        String flag = resultCode == Activity.RESULT_OK ? "0" : "1";

        // Extract data from intent
        String transactionId = data.getStringExtra("transaction_id");
        String orderId = data.getStringExtra("order_id");
        // Defaults to 0 when the extra is absent.
        int telcoAccType = data.getIntExtra("telco_acc_type", 0);

        // Construct message for Unity
        String message = flag + "|" + transactionId + "|" + orderId + "|" + telcoAccType;

        // Send to Unity
        UnityPlayer.UnitySendMessage(gameObject, "BoldResultCallback", message);
    }
}
