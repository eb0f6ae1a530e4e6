/*
 * Creates a Volley request queue whose HTTPS connections use SslHelper's socket factory, plus an
 * ImageLoader on the same queue backed by a bitmap LRU cache.
 */
package com.lorvarel.internal.gateway;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorvarel.internal.util.BitmapLruCache;

import javax.net.ssl.SSLSocketFactory;

public class RequestQueueProvider {
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;


    public RequestQueueProvider(Context context) {
        // With a null context both fields stay null and both getters return null.
        if(context != null) {
            SSLSocketFactory sslSocketFactory = SslHelper.createSslSocketFactory(context);
            // When no factory could be built, a null stack lets Volley choose its default stack.
            HurlStack connectionStack =sslSocketFactory != null? new HurlStack(null,sslSocketFactory):null;
            requestQueue = Volley.newRequestQueue(context,connectionStack);
            imageLoader = new ImageLoader(requestQueue,new BitmapLruCache());
        }
    }

    public RequestQueue getRequestQueue(){
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
