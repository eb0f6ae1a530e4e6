// Stand-in for Ion, for the one chain the app uses, with one class as its request builder:
// with(context).load(url).setJsonObjectBody(json).asString().setCallback(callback).
// Posts the JSON body to the URL off the main thread with HttpURLConnection and calls back on the
// main thread with the reply text or the exception.
package com.koushikdutta.ion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.future.FutureCallback;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Ion {

    private String url;
    private JsonObject body;

    public static Ion with(Context context) {
        return new Ion();
    }

    public Ion load(String url) {
        this.url = url;
        return this;
    }

    public Ion setJsonObjectBody(JsonObject body) {
        this.body = body;
        return this;
    }

    public StringFuture asString() {
        return new StringFuture(url, body);
    }

    public static class StringFuture {

        private final String url;
        private final JsonObject body;

        StringFuture(String url, JsonObject body) {
            this.url = url;
            this.body = body;
        }

        public <C extends FutureCallback<String>> C setCallback(final C callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Exception error = null;
                    String reply = null;
                    try {
                        reply = post();
                    } catch (Exception e) {
                        error = e;
                    }
                    final Exception e = error;
                    final String s = reply;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(e, s);
                        }
                    });
                }
            }).start();
            return callback;
        }

        private String post() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Always a POST, even when no body was set, where Ion sends a GET unless a body is
                // given.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8));
                }
                InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = stream.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        }
    }
}
