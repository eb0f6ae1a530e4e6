/*
 * Persists objects in the app's SharedPreferences file, and handles network calls, connectivity
 * probes, file checks, update dialogs and term matching. saveObject writes an object as Base64
 * text, optionally encrypted with CryptoUtil, and loadObject reverses those steps in the opposite
 * order. fetchJsonWithRetry can run checkConnectivity first: its background thread reports back
 * through Handlers created on the calling thread, and on error it offers a dialog that runs the
 * fetch again. The context field is shared: saveObject and checkConnectivity set it, and the
 * threads they start read it when they run.
 */
package com.renvotra.boboiboy.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.JsonObject;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.config.CryptoUtil;
import com.renvotra.boboiboy.network.ApiListener;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.subs.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * Set by saveObject and checkConnectivity and read later by their worker threads, so a call
     * made before a thread runs changes which Context that thread uses.
     */
    public Context context;

    /**
     * Bitmaps are first compressed to JPEG bytes at quality 100. The value then goes through Java
     * serialization and Base64, and is encrypted if asked, before it is stored under key. The
     * stored value must be Serializable, or writeObject throws and success stays false. When
     * isBackgroundThread is true, the write runs on a new thread and true is returned right after
     * the thread starts, so the caller never sees a failed write.
     */
    public boolean saveObject(Context context, final String key, final Object data, final boolean isBitmap, boolean isBackgroundThread, final boolean encrypt) {
        boolean success = false;
        this.context = context;
        if (!isBackgroundThread) {
            Object myData = data;
            if (isBitmap) {
                Bitmap bitmap = (Bitmap) data;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                myData = bos.toByteArray();
            }
            SharedPreferences prefs = context.getSharedPreferences(AppSettings.PREFS_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            try {
                //Serialize the object
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(myData);
                // Flag 0 is Base64.DEFAULT, the same flag loadObject passes to Base64.decode, so
                // the two calls round-trip.
                String string = new String(Base64.encodeToString(baos.toByteArray(), 0));     //Base64 to String for preferences
                if (encrypt) {
                    // Encryption is applied to the Base64 text, so loadObject must decrypt before
                    // decoding, and the same encrypt flag must be used on both sides.
                    string = CryptoUtil.encrypt(AppSettings.ENCRYPTION_PASSPHRASE, string);
                }
                editor.putString(key, string);             //Saving
                // commit() writes synchronously, so on this path the value is stored by the time
                // the method returns.
                editor.commit();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The worker thread reads this.context when it runs rather than the parameter, so it
            // sees whatever Context the field holds at that moment.
            final Object valueCopy = data;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Object myData = valueCopy;
                    if (isBitmap) {
                        Bitmap bitmap = (Bitmap) valueCopy;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        myData = bos.toByteArray();
                    }
                    SharedPreferences prefs = AppHelper.this.context.getSharedPreferences(AppSettings.PREFS_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    try {
                        //Serialize the object
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        oos.writeObject(myData);
                        String string = new String(Base64.encodeToString(baos.toByteArray(), 0));     //Base64 to String for preferences
                        if (encrypt) {
                            string = CryptoUtil.encrypt(AppSettings.ENCRYPTION_PASSPHRASE, string);
                        }
                        editor.putString(key, string);             //Saving
                        editor.commit();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            success = true;
        }
        return success;
    }

    /**
     * Returns null when the key is missing, when the stored text is empty after the optional
     * decrypt, or when any step throws. Callers therefore cannot tell an absent value from a
     * broken one. decrypt must match the encrypt flag used when the value was saved.
     */
    public Object loadObject(Context context, String key, boolean decrypt) {
        Object object = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(AppSettings.PREFS_FILE_NAME, Context.MODE_PRIVATE);
            String string = prefs.getString(key, "");
            if (decrypt) {
                string = CryptoUtil.decrypt(AppSettings.ENCRYPTION_PASSPHRASE, string);
            }
            // A missing key gives the "" default, and this check skips deserialization for it so
            // the method returns null.
            if (!string.equalsIgnoreCase("")) {
                //Deserialize the object
                Object tempObject;
                // A value saved with isBitmap comes back as the JPEG byte[], not as a Bitmap; the
                // caller must decode it.
                byte[] bytes = Base64.decode(string.getBytes(), 0);     //Base64 String to bytes
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                tempObject = ois.readObject();
                object = tempObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setSelectableBackground(View view, Context context) {
        // Resolves the theme attribute to a drawable resource id; if the theme lacks it, the id is
        // 0.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        view.setBackgroundResource(a.getResourceId(0, 0));
        // The TypedArray is returned to the system only after the id has been read from it.
        a.recycle();
    }

    /**
     * Each failed attempt calls listener.onFailure and then retries with retries - 1 until it
     * reaches 0. For example, retries = 2 allows three attempts and up to three onFailure calls,
     * which may be followed by one onData. Retries pass false for checkConnectivity, so the
     * network probe runs at most once per user-initiated call.
     */
    public void fetchJsonWithRetry(final Context context, final String url, final JsonObject body, boolean checkForConnectivity, final int retries, final ApiListener listener) {
        if (!checkForConnectivity) {
            Ion
                    .with(context)
                    .load(url)
                    .setJsonObjectBody(body)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String s) {
                            if (e == null) {
                                // A bare true body, with or without quotes, is rewritten into the
                                // object form so the ValidFlag test below accepts it.
                                if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("\"true\"")) {
                                    s = "{\"ValidFlag\":\"true\"}";
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // Only ValidFlag equal to "true", in any case, counts as
                                    // success; a missing flag defaults to "" and is handled as a
                                    // failure carrying OutputMessage.
                                    if (jsonObject.optString("ValidFlag", "").equalsIgnoreCase("true")) {
                                        listener.onData(s);
                                    } else {
                                        String msg = jsonObject.optString("OutputMessage");
                                        listener.onFailure(msg, null);
                                        if (retries > 0) {
                                            fetchJsonWithRetry(context, url, body, false, retries - 1, listener);
                                        }
                                    }
                                } catch (JSONException jsonError) {
                                    jsonError.printStackTrace();
                                    // The raw body goes to the listener along with the parse
                                    // error, so the caller can see what could not be parsed.
                                    listener.onFailure(jsonError.getMessage(), s);
                                    if (retries > 0) {
                                        fetchJsonWithRetry(context, url, body, false, retries - 1, listener);
                                    }
                                }
                            } else {
                                listener.onFailure(e.getMessage(), null);
                                if (retries > 0) {
                                    fetchJsonWithRetry(context, url, body, false, retries - 1, listener);
                                }
                            }
                        }
                    });
        } else {
            checkConnectivity(context, new ResultListener() {
                @Override
                public void onResult(Object object) {
                    // The connection passed the probe, so the fetch goes ahead without checking
                    // again and keeps the full retry count.
                    fetchJsonWithRetry(context, url, body, false, retries, listener);
                }

                @Override
                public void onError(Object object) {
                    // The dialog is shown only while the context is a started BaseActivity; any
                    // other context gets an immediate failure instead.
                    if (context instanceof BaseActivity && ((BaseActivity) context).isStarted) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Oops!");
                        // The object is the Message sent by checkConnectivity's error handler, and
                        // its obj holds the text to show.
                        String error = ((Message) object).obj + "";
                        builder.setMessage(error);
                        builder.setPositiveButton("Cuba Lagi", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry button passes true, so the connectivity probe runs
                                // again before the request.
                                fetchJsonWithRetry(context, url, body, true, retries, listener);
                            }
                        });
                        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onFailure("Canceled due to connection issues", null);
                            }
                        });
                        builder.setIcon(R.drawable.bio_thumb_bbb);
                        builder.show();
                    } else {
                        listener.onFailure("Offline mode", null);
                    }
                }
            });
        }
    }

    /**
     * Both Handlers use the no-argument constructor, so they bind to the calling thread's Looper.
     * This method must therefore be called from a thread that has one, and the listener callbacks
     * run on that thread. onResult always receives null, and onError receives the Message whose
     * obj holds the text.
     */
    public void checkConnectivity(Context context, final ResultListener listener) {
        this.context = context;
        final Handler resultHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                listener.onResult(null);
            }
        };
        final Handler errorHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                listener.onError(msg);
            }
        };
        new Thread () {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) AppHelper.this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Having no active network, or one that is not available or not connected, fails
                // at once without any socket being opened.
                if (cm.getActiveNetworkInfo() == null
                        || !cm.getActiveNetworkInfo().isAvailable()
                        || !cm.getActiveNetworkInfo().isConnected()) {
                    // There is no connectivity
                    Message msg = new Message();
                    msg.obj = "Maaf. Tiada sambungan Internet pada peranti ini.";
                    errorHandler.sendMessage(msg);
                } else {
                    try {
                        URL url = new URL(AppSettings.CONNECTIVITY_CHECK_URL);
                        URLConnection con = null;
                        con = url.openConnection();
                        // The 3000 ms limit covers only connection setup; no read is done, so a
                        // successful TCP/TLS connect counts as online.
                        con.setConnectTimeout(3000);
                        con.connect();
                        ((HttpURLConnection) con).disconnect();
                        resultHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        // Let's assume network is unstable
                        Message msg = new Message();
                        msg.obj = "Maaf. Anda sedang menghadapi masalah rangkaian pada waktu ini.";
                        errorHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    public boolean isFileAvailable(Activity context, String path) {
        boolean result;
        if (path.startsWith("content://")) {
            result = contentUriExists(context, path);
        } else {
            File file = new File(URI.create(path));
            result = file == null ? false : file.exists();
        }
        return result;
    }

    /**
     * Returns true only when the query yields a first row whose DATA column names an existing
     * file. A null cursor, an empty cursor, or any exception (including a null DATA value reaching
     * new File) gives false. The cursor is closed in all cases.
     */
    private boolean contentUriExists(Activity context, String path) {
        boolean result = false;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            cursor = cr.query(Uri.parse(path), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String filePath = cursor.getString(0);
                    if (new File(filePath).exists()) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The dialog cannot be cancelled and has only the update button, so the user must leave
     * through the store link or by leaving the screen. If the chooser cannot start, the error is
     * only logged.
     */
    public void showUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Versi baru!");
        builder.setMessage("Isu terkini sedang menunggu anda!\nKemaskini aplikasi BoBoiBoy untuk keseronokan yang mengujakan!\n\nKemaskini Sekarang?\n");
        builder.setPositiveButton("KEMASKINI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppSettings.PLAY_STORE_URL));
                try {
                    context.startActivity(Intent.createChooser(intent, "Buka dengan..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setCancelable(false);
        builder.setIcon(R.drawable.bio_thumb_bbb);
        builder.show();
    }

    /**
     * Unlike showUpdateDialog, this adds a KEMUDIAN button with an empty handler and omits the
     * setCancelable(false) call.
     */
    public void showOptionalUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Versi baru!");
        builder.setMessage("Isu terkini sedang menunggu anda!\nKemaskini aplikasi BoboiBoy untuk keseronokan yang mengujakan!\n\nKemaskini Sekarang atau Kemudian?\n");
        builder.setPositiveButton("KEMASKINI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppSettings.PLAY_STORE_URL));
                try {
                    context.startActivity(Intent.createChooser(intent, "Buka dengan..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // An empty handler is enough, because AlertDialog dismisses itself after any button click.
        builder.setNegativeButton("KEMUDIAN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(R.drawable.bio_thumb_bbb);
        builder.show();
    }

    /**
     * Matches a term when it occurs anywhere inside the text, including inside a longer word. Only
     * the text is lowercased (in the default locale), so a term with capitals never matches. Null
     * text throws, and an empty term list returns false. The next two methods repeat this logic
     * over TERMS_TWO and TERMS_THREE.
     */
    public boolean containsAnyTermOne(String text) {
        boolean containsAny = false;
        String lcText = text.toLowerCase();
        for (int i = 0; i < AppSettings.TERMS_ONE.length; i++) {
            if (lcText.contains(AppSettings.TERMS_ONE[i])) {
                containsAny = true;
                break;
            }
        }
        return containsAny;
    }

    public boolean containsAnyTermTwo(String text) {
        boolean containsAny = false;
        String lcText = text.toLowerCase();
        for (int i = 0; i < AppSettings.TERMS_TWO.length; i++) {
            if (lcText.contains(AppSettings.TERMS_TWO[i])) {
                containsAny = true;
                break;
            }
        }
        return containsAny;
    }

    public boolean containsAnyTermThree(String text) {
        boolean containsAny = false;
        String lcText = text.toLowerCase();
        for (int i = 0; i < AppSettings.TERMS_THREE.length; i++) {
            if (lcText.contains(AppSettings.TERMS_THREE[i])) {
                containsAny = true;
                break;
            }
        }
        return containsAny;
    }
}
