/*
 * Drives BoldUnityActivity, which starts the payment screen for a result and relays that result to
 * a Unity game object. The checks read the messages UnityResultSender records in
 * UnityPlayer.sentMessages. The launch intent names the receiving object in "GameObj" and the
 * payment in "BoldInfo". The bridge's own started-for-result intent is then run through
 * BoldGateway.start, and its outcome is handed back to the bridge with receiveResult.
 */
package com.lorvarel.bold.forunity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorvarel.bold.activities.BoldGateway;
import com.lorvarel.bold.activities.StartBoldActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BoldUnityBridgeTest {

    @Rule
    public BoldGateway gateway = new BoldGateway();

    /**
     * Returns the most recent Unity message; callers rely on at least one having been sent, since
     * an empty list has no last index.
     */
    private static String[] last() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void theUnityObjectReceivesTheFlowsResult() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), BoldUnityActivity.class)
                .putExtra("GameObj", "Shop").putExtra("BoldInfo", BoldGateway.info(1, "2.00"));
        BoldUnityActivity bridge = Robolectric.buildActivity(BoldUnityActivity.class, launch).setup().get();
        Intent request = shadowOf(bridge).getNextStartedActivityForResult().intent;
        StartBoldActivity payment = BoldGateway.start(request);
        payment.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BoldGateway.await(payment::isFinishing);

        shadowOf(bridge).receiveResult(request, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // A backed-out flow gives flag 1 and no transaction id, but the payment screen's result
        // still carries the order id, so the string is 1|null|WP01|0.
        assertArrayEquals(new String[]{"Shop", "BoldResultCallback", "1|null|WP01|0"}, last());
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void aRecreatedBridgeStartsNoSecondFlowAndABackOutStillReachesUnity() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), BoldUnityActivity.class)
                .putExtra("GameObj", "Shop").putExtra("BoldInfo", BoldGateway.info(1, "2.00"));
        ActivityController<BoldUnityActivity> controller = Robolectric.buildActivity(BoldUnityActivity.class, launch).setup();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate() rebuilds the bridge from saved state; the null check shows it does not launch
        // the payment screen again, and the first request's result still reaches the new instance.
        BoldUnityActivity bridge = controller.recreate().get();
        assertNull(shadowOf(bridge).getNextStartedActivityForResult());

        shadowOf(bridge).receiveResult(request, Activity.RESULT_CANCELED, null);
        // With no result intent only the flag is known: 1 because the code is not OK, null ids and
        // account type 0.
        assertArrayEquals(new String[]{"Shop", "BoldResultCallback", "1|null|null|0"}, last());
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void anOkResultIsFlagZero() {
        UnityResultSender.sendResult("Shop", Activity.RESULT_OK, new Intent()
                .putExtra("transaction_id", "BT1").putExtra("order_id", "WP01").putExtra("telco_acc_type", 2));
        // RESULT_OK maps to flag 0, and the three extras fill the remaining fields in order,
        // giving 0|BT1|WP01|2.
        assertArrayEquals(new String[]{"Shop", "BoldResultCallback", "0|BT1|WP01|2"}, last());
    }
}
