/*
 * Retries one stored failed SMS request in the background. It loads the pair kept by
 * FailedSmsStore, sends it synchronously through ApiClient, and clears the store only when a
 * response comes back. The incoming intent's contents are not read.
 */
package com.lorvarel.bold.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.lorvarel.internal.gateway.ApiCallback;
import com.lorvarel.internal.gateway.ApiClient;
import com.lorvarel.internal.model.StringPair;
import com.lorvarel.internal.util.FailedSmsStore;

import org.json.JSONObject;

public class SMSRemarkUpdateIntentService extends IntentService implements ApiCallback {

    public SMSRemarkUpdateIntentService() {
        super("SMSRemarkUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Load the failed SMS info from shared preferences and retry it
        StringPair loadedStringPair = FailedSmsStore.getInstance(this).loadFailedSms();

        if (loadedStringPair != null) {
            ApiClient apiClient = new ApiClient(this, "");
            // Blocks this worker thread until the call ends; request id 0 is passed with the pair.
            JSONObject responseJson = apiClient.requestSync(loadedStringPair, 0);

            // A null response leaves the pair stored, so a later run retries it.
            if (responseJson != null) {
                // Call success, so reset
                FailedSmsStore.getInstance(this).saveFailedSms(null);
            }
        }
    }

    /**
     * Left empty; this service takes its outcome from requestSync's return value.
     */
    @Override
    public void onSuccess(JSONObject response, int reqId) {

    }

    @Override
    public void onError(VolleyError error, int reqId) {

    }
}
