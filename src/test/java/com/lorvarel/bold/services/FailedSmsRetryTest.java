/*
 * Covers the retry of a status report that could not be delivered. FailedSmsStore holds one
 * pending pair of transaction id and status. The next payment screen starts
 * SMSRemarkUpdateIntentService, which posts the pair to the gateway's server and clears the store
 * only when the post succeeds. The service's work runs on a separate thread so that await can keep
 * idling the main looper until it ends.
 */
package com.lorvarel.bold.services;

import static com.lorvarel.bold.activities.BoldGateway.await;
import static com.lorvarel.bold.activities.BoldGateway.info;
import static com.lorvarel.bold.activities.BoldGateway.start;
import static com.lorvarel.bold.activities.BoldGateway.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorvarel.bold.activities.BoldGateway;
import com.lorvarel.bold.activities.StartBoldActivity;
import com.lorvarel.internal.model.StringPair;
import com.lorvarel.internal.util.FailedSmsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FailedSmsRetryTest {

    @Rule
    public BoldGateway gateway = new BoldGateway();

    @Test
    public void theNextPaymentScreenRetriesAStoredStatusReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartBoldActivity earlier = start(info(1, "2.00"));
        // Submitting a number makes the screen start its next step for a result, and that intent's
        // "TId" extra gives a transaction id under which the server can later report the posted
        // status.
        submit(earlier, "0121234567", 1);
        await(() -> shadowOf(earlier).peekNextStartedActivityForResult() != null);
        String tid = shadowOf(earlier).getNextStartedActivityForResult().intent.getStringExtra("TId");
        FailedSmsStore.getInstance(app).saveFailedSms(new StringPair(tid, "USER_NO_NETWORK"));

        start(info(1, "2.00"));
        Intent started = null;
        // Drains every service started so far and keeps the last one, which is the only one the
        // assertion below checks.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started = i;
        }
        assertEquals(SMSRemarkUpdateIntentService.class.getName(), started.getComponent().getClassName());
        SMSRemarkUpdateIntentService service = Robolectric.buildService(SMSRemarkUpdateIntentService.class, started).create().get();
        // A separate variable is needed because the lambda can capture only an effectively final
        // value, and started is reassigned in the loop.
        Intent intent = started;
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        await(() -> !worker.isAlive());
        assertEquals("USER_NO_NETWORK", gateway.server.status(tid));
        assertNull(FailedSmsStore.getInstance(app).loadFailedSms());
    }

    @Test
    public void aStatusReportThatCannotBeDeliveredEndsAtOnceAndStaysStored() {
        FailedSmsStore store = FailedSmsStore.getInstance(RuntimeEnvironment.getApplication());
        store.saveFailedSms(new StringPair("BT100001", "USER_NO_NETWORK"));
        // With the server stopped, delivery fails. The worker must still end within 10 s, and the
        // pair stays stored, printed by StringPair as id::status.
        gateway.server.stop();
        SMSRemarkUpdateIntentService service = Robolectric.buildService(SMSRemarkUpdateIntentService.class).create().get();
        long begin = System.currentTimeMillis();
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent()));
        worker.start();
        await(() -> !worker.isAlive());
        assertTrue(System.currentTimeMillis() - begin < 10000);
        assertEquals("BT100001::USER_NO_NETWORK", store.loadFailedSms().toString());
    }
}
