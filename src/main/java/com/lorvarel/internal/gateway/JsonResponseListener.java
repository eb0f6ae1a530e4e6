/*
 * Logs a successful JSON reply and forwards it to the client's callback with its request code;
 * nothing happens when the callback is null.
 */
package com.lorvarel.internal.gateway;

import com.android.volley.Response;

import org.json.JSONObject;

class JsonResponseListener implements Response.Listener {

    final ApiClient apiClient;
    final int requestCode;

    JsonResponseListener(ApiClient client, int requestCode){
        this.apiClient = client;
        this.requestCode = requestCode;
    }


    @Override
    public void onResponse(Object response) {
        // Raw listener type, so the reply arrives as Object; it is paired only with
        // JsonObjectRequest.
        handleJsonResponse((JSONObject) response);
    }

    public void handleJsonResponse(JSONObject response){
        if (apiClient.callback != null) {
            SslHelper.logResponse(requestCode, response);
            apiClient.callback.onSuccess(response,requestCode);
        }
    }
}
