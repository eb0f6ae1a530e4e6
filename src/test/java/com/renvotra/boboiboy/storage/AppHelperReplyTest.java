/*
 * Checks AppHelper.fetchJsonWithRetry against the app-API server, whose endpoints each answer with
 * a known shape. Each test sends a JSON body and records the listener's callbacks as strings in
 * events. A retry count of n means up to n + 1 tries, and every failed try reports its own
 * onFailure. The first valid reply stops further tries with a single onData. A failed connectivity
 * check fails at once without any request reaching the server.
 */
package com.renvotra.boboiboy.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.renvotra.boboiboy.AppApiAwait;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.network.ApiListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.appapi.AppApiServer;

/** The reply rules of fetchJsonWithRetry that every API call rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperReplyTest {

    private AppApiServer server;
    /**
     * Callbacks append from whatever thread the helper uses while the test thread reads, so the
     * list is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = AppApiServer.start(0);
        server.pointSettings();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ApiListener listener() {
        // Turning each callback into one string lets the assertions compare exact callbacks, their
        // arguments and their order.
        return new ApiListener() {
            @Override
            public void onData(Object data) {
                events.add("data " + data);
            }

            @Override
            public void onFailure(String message, String reply) {
                events.add("failure " + message + " | " + reply);
            }
        };
    }

    /**
     * fields come in name, value pairs, which become the request body's properties.
     */
    private void fetch(String url, int retries, int expected, String... fields) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty(fields[i], fields[i + 1]);
        }
        new AppHelper().fetchJsonWithRetry(RuntimeEnvironment.getApplication(), url, body, false, retries, listener());
        // After the expected number of events, 100 ms of real time and one more pass through
        // AppApiAwait.until give any extra callback or retry time to arrive. The exact counts
        // asserted afterwards therefore also prove that nothing more came.
        AppApiAwait.until(() -> events.size() >= expected);
        Thread.sleep(100);
        AppApiAwait.until(() -> true);
    }

    @Test
    public void validFlagTrueHandsOnTheReplyOnce() throws Exception {
        // Two retries are allowed, but a valid first reply means exactly one request and one
        // onData.
        fetch(AppSettings.AD_BANNER_URL, 2, 1, "country", "MY");

        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("data {\"ValidFlag\":\"true\""));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void validFlagFalseFailsWithItsMessageOnEveryTryAsOftenAsAsked() throws Exception {
        // Retries of 2 give 3 tries, and each one fails with the server's message; the reply part
        // is null for these replies.
        fetch(AppSettings.CONTENT_URL, 2, 3, "country", "MY");

        assertEquals(Collections.nCopies(3, "failure country and contentType are required | null"), events);
        assertEquals(3, server.requests.size());
    }

    @Test
    public void bareTrueCountsAsValid() throws Exception {
        // onData receives exactly an object holding ValidFlag "true" and nothing else.
        fetch(AppSettings.REGISTER_USER_URL, 2, 1, "country", "MY", "deviceToken", "t1");

        assertEquals(Collections.singletonList("data {\"ValidFlag\":\"true\"}"), events);
    }

    @Test
    public void nonJsonReplyFailsWithTheRawReply() throws Exception {
        // Retries of 1 give 2 tries. A reply that isn't a JSON object goes out as onFailure's
        // second argument, here a quoted 0.
        fetch(AppSettings.VERSION_NUMBER_URL, 1, 2, "versionNumber", "0.1");

        assertEquals(2, events.size());
        assertTrue(events.get(1), events.get(1).endsWith(" | \"0\""));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void unreachableServerFailsOnEveryTry() throws Exception {
        // Stopped before the call, so every try fails to connect; the message is whatever the
        // failure gives, and the reply is null.
        server.stop();
        fetch(AppSettings.AD_BANNER_URL, 1, 2, "country", "MY");

        assertEquals(2, events.size());
        assertTrue(events.get(1), events.get(1).startsWith("failure ") && events.get(1).endsWith(" | null"));
    }

    @Test
    public void failedConnectivityCheckSendsNoRequest() throws Exception {
        // Nothing listens on that port, so the connectivity check fails. With checking turned on
        // (the true argument), the helper reports "Offline mode" once and never contacts the
        // server.
        AppSettings.CONNECTIVITY_CHECK_URL = "http://127.0.0.1:1/";
        new AppHelper().fetchJsonWithRetry(RuntimeEnvironment.getApplication(), AppSettings.AD_BANNER_URL, new JsonObject(), true, 2, listener());
        AppApiAwait.until(() -> !events.isEmpty());

        assertEquals(Collections.singletonList("failure Offline mode | null"), events);
        assertTrue(server.requests.isEmpty());
    }
}
