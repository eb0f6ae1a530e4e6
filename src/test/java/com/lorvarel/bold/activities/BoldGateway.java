/*
 * A JUnit rule that starts a gateway server before each test and stops it afterwards, plus static
 * helpers that build payment requests, open the payment screen and drive its first step under
 * Robolectric. ApiUrls.address is a static field that the screens read, so before() must set it
 * ahead of any screen starting. The helpers wait through await, which runs the main looper between
 * its checks.
 */
package com.lorvarel.bold.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvarel.bold.BoldInfo;
import com.lorvarel.bold.BoldIntents;
import com.lorvarel.bold.ResourceIds.ViewIds;
import com.lorvarel.internal.gateway.ApiUrls;
import com.renvotra.boboiboy.config.AppSettings;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.gateway.GatewayServer;

/** Runs the gateway stand-in for one test and drives the payment screens against it. */
public class BoldGateway extends ExternalResource {

    /**
     * Public so tests can read its call log, set its answers, mark transactions paid and stop it
     * mid-test.
     */
    public GatewayServer server;

    @Override
    protected void before() throws Throwable {
        server = GatewayServer.start();
        ApiUrls.address = server.address();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the SDK's answers have arrived. */
    public static void await(BooleanSupplier done) {
        // Polls every 5 ms for up to 20 seconds. Each round idles the main looper so posted
        // callbacks run, then sleeps so server threads can answer. A timeout fails the test, and
        // an interrupt becomes an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's Bold.Pay request for one item (country 1 MY, 3 TH, 4 ID). */
    public static BoldInfo info(int country, String price) {
        BoldInfo info = new BoldInfo();
        info.setTitle("BoBoiBoy Wallpaper");
        info.setPrice(price);
        info.setDescription("Hiasan skrin");
        // validateRequest reports the settings prefix, app id key and secret as UserId, ServiceId
        // and ValidationKey when they are missing.
        info.setUserType(country);
        info.setSettingsPrefix(AppSettings.SETTINGS_PREFIX);
        info.setAppIdKey(AppSettings.APP_ID_KEY);
        info.setOrderId("WP01");
        info.setSecret(AppSettings.ENC_SECRET_A);
        return info;
    }

    /** Starts the payment screen and waits for its operator list. */
    public static StartBoldActivity start(Intent intent) {
        StartBoldActivity activity = Robolectric.buildActivity(StartBoldActivity.class, intent).setup().get();
        // A non-null adapter on the operator spinner is taken as the sign that the operator list
        // has arrived.
        await(() -> ((Spinner) activity.findViewById(ViewIds.operator)).getAdapter() != null);
        return activity;
    }

    public static StartBoldActivity start(BoldInfo info) {
        return start(BoldIntents.createIntent(RuntimeEnvironment.getApplication(), info));
    }

    /** Enters a number, picks an operator and submits step 1. */
    public static void submit(StartBoldActivity activity, String number, int operator) {
        activity.mobileNumberField.setText(number);
        ((Spinner) activity.findViewById(ViewIds.operator)).setSelection(operator);
        // Idles between choosing the operator and clicking, so anything the selection posted runs
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.btn_positive).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
