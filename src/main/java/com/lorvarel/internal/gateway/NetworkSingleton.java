/*
 * Holds one process-wide request queue provider, created lazily by the first getInstance call from
 * the application context. Later calls return that same instance and ignore the context they pass.
 */
package com.lorvarel.internal.gateway;

import android.app.Activity;
import android.content.Context;

public class  NetworkSingleton extends RequestQueueProvider {
    private static NetworkSingleton instance;
    private Context context;
    private NetworkSingleton(Context context){
        super(context);
        // The stored context is the application context passed by getInstance.
        this.context = context;

        checkActivity();
    }


    public static NetworkSingleton getInstance(Context context) {
        if (instance == null) {
            // Always pass in the Application Context
            instance = new NetworkSingleton(context.getApplicationContext());
        }
        return instance;
    }


    private void checkActivity() {
        if( context instanceof  Activity ){
            Activity activity = (Activity) context;
        }
    }
}
