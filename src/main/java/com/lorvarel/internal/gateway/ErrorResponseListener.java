/*
 * Routes Volley failures to the client's callback with their request code. The exception is a 301
 * or 302 reply for request code 199: it is re-fetched as a string request at its Location header
 * instead of being reported.
 */
package com.lorvarel.internal.gateway;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;
import java.util.Map;

class ErrorResponseListener implements Response.ErrorListener {

    final ApiClient apiClient;
    final int requestCode;

    ErrorResponseListener(ApiClient client, int requestCode){
        this.apiClient = client;
        this.requestCode = requestCode;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // With no callback the error is neither logged nor reported.
        if (apiClient.callback != null ) {
            SslHelper.logError(requestCode, error);

            if( error.networkResponse != null ){
                NetworkResponse nr =  error.networkResponse;

                // For request code 199 a redirect is followed with a plain string request
                if( nr != null && requestCode == 199) {

                    if(nr.statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                            nr.statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {

                        Map<String, String> headers = nr.headers;
                        String location = headers.get("Location");
                        // The follow-up keeps the same request code, so if it fails it comes back
                        // through this listener.
                        apiClient.enqueueRaw(location,requestCode);
                        return;
                    }
                }
            }
            apiClient.callback.onError(error, requestCode);
        }
    }
}
