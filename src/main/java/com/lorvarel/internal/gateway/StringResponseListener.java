/*
 * Turns a plain-text reply into a JSONObject and forwards it to the client's callback. A
 * JSONException while building is reported through onError under the same request code.
 */
package com.lorvarel.internal.gateway;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

class StringResponseListener implements Response.Listener {

    final ApiClient apiClient;
    final int requestCode;

    StringResponseListener(ApiClient client, int requestCode){
        this.apiClient = client;
        this.requestCode = requestCode;
    }


    @Override
    public void onResponse(Object response) {
        handleStringResponse((String) response);
    }

    public void handleStringResponse(String response){
        if(apiClient.callback!=null){
            try {
                // Splits a "|"-separated reply into keys P1, P2, ...
                String[] parts = response.split("\\|");
                // The pipe is regex-escaped because split takes a pattern. "A|B|C" gives P1=A,
                // P2=B and P3=C; trailing empty fields are dropped, so "A|B|" gives only P1 and
                // P2.
                JSONObject json = new JSONObject();
                for (int i =0; i<parts.length ;i++){
                    json.put("P"+(i+1),parts[i]);
                }
                SslHelper.logResponse(requestCode, json);
                apiClient.callback.onSuccess(json,requestCode);

            } catch (JSONException e) {
                apiClient.callback.onError(new VolleyError(e),requestCode);
            }
        }
    }
}
