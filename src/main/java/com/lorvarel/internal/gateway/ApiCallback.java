/*
 * Receives gateway replies or failures, tagged with the caller's chosen request code.
 */
package com.lorvarel.internal.gateway;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ApiCallback {
    void onSuccess(JSONObject response, int requestCode);
    void onError(VolleyError error, int requestCode);

}
