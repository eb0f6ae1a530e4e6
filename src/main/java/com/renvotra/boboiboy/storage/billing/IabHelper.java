/*
 * Wraps the Play billing service behind a setup-then-use order: startSetup binds and keeps the
 * service only once it says billing is supported, and every other public call reads that reference
 * through checkSetupDone, which throws until then. Inventory queries run on a worker thread and
 * post their result back through a main-looper handler, skipping the listener once dispose has
 * run. A purchase spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult consumes them once when the matching result arrives. Purchase JSON reaches
 * the app only after verifyPurchase accepts it.
 */
package com.renvotra.boboiboy.storage.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service: binds to it, queries what the user owns and
 * what the items cost, and runs the purchase flow of items and subscriptions. Every purchase the
 * service reports is checked against the app's public key; one whose signature doesn't verify is
 * refused.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Non-negative codes come from the billing service; the negative ones are made by this helper
     * for failures on its own side of the call.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Passed with every service call, from the setup check to the purchase request.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String BUY_INTENT = "BUY_INTENT";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    static final String DETAILS_LIST = "DETAILS_LIST";

    public interface IabSetupListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Lets queryInventoryAsync deliver its listener call on the UI thread although the work runs
     * on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Set by dispose and read by the setup callback and the posted inventory callback, so neither
     * reaches a listener after teardown.
     */
    private boolean disposed;
    private ServiceConnection connection;
    /**
     * Null until setup succeeds, and again after dispose or a disconnect; checkSetupDone refuses
     * work in those states.
     */
    private IInAppBillingService service;

    /**
     * handleActivityResult claims a result only while the listener is non-null and the request
     * code matches.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The binding lives on the application context, so it can outlive any one screen;
        // unbindService in dispose uses the same context.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    /** Binds to the billing service; the listener hears whether in-app billing can be used. */
    public void startSetup(final IabSetupListener listener) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A bind that completes after dispose is ignored, so the listener is never called
                // for a torn-down helper.
                if (disposed) return;
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (billing == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        // Any nonzero answer, such as 3 for billing unavailable, becomes a failed
                        // result.
                        int response = billing.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing is not supported.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                // Kept only on success, so on a device that answers unsupported every later
                // operation throws from checkSetupDone.
                if (result.isSuccess()) {
                    service = billing;
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls throw from checkSetupDone until onServiceConnected runs again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // On false nothing will connect, so the listener hears the failure at once and connection
        // stays null for dispose.
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            connection = conn;
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Set before unbinding so any callback already queued sees the helper as gone.
        disposed = true;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        // Makes handleActivityResult return false for a purchase result that arrives after
        // teardown.
        purchaseListener = null;
    }

    private IInAppBillingService checkSetupDone(String operation) {
        // A local copy keeps one reference for the caller even if a disconnect nulls the field
        // meanwhile.
        IInAppBillingService billing = service;
        if (billing == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        return billing;
    }

    /**
     * Queries, off the main thread, the user's verified purchases and, if asked, the store's
     * details of the given SKUs; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryListener listener) {
        // Checked on the caller's thread, so a call before setup throws there rather than on the
        // worker.
        final IInAppBillingService billing = checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // Inapp items, then subscriptions, then optional details fill one Inventory;
                    // each step runs only if the previous one returned 0, and the first nonzero
                    // code becomes the result.
                    int response = queryPurchases(billing, ITEM_TYPE_INAPP, inv);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        response = queryPurchases(billing, ITEM_TYPE_SUBS, inv);
                    }
                    // With the flag off or an empty or null list, details are skipped and the
                    // result stays OK.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && skus != null && !skus.isEmpty()) {
                        response = querySkuDetails(billing, skus, inv);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is passed even on failure and may hold what earlier steps
                        // added.
                        if (!disposed) {
                            listener.onQueryInventoryFinished(finalResult, inv);
                        }
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(IInAppBillingService billing, String itemType, Inventory inv) throws RemoteException, JSONException {
        Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), itemType);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
        // Data and signatures are paired by index, so both lists must be present.
        if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
        for (int i = 0; i < data.size(); i++) {
            // A failing entry is logged and left out while the rest are still added, so one bad
            // purchase doesn't fail the whole query.
            if (verifyPurchase(data.get(i), signatures.get(i))) {
                inv.addPurchase(new Purchase(data.get(i)));
            } else {
                Log.w(TAG, "Purchase signature verification FAILED. Not adding item: " + data.get(i));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService billing, List<String> skus, Inventory inv) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // Copied because the Bundle stores string lists only as ArrayList.
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(skus));
        Bundle details = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> list = details.getStringArrayList(DETAILS_LIST);
        if (list == null) return IABHELPER_BAD_RESPONSE;
        for (String json : list) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts the store's purchase screen for the SKU; its result comes back to the activity's
     * onActivityResult with the given request code and must be passed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /** The same for a subscription: the store's purchase screen subscribes the user to the SKU. */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, PurchaseFinishedListener listener, String extraData) {
        IInAppBillingService billing = checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A refusal reaches the listener at once and no pending state is stored, so
            // handleActivityResult won't claim this request code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Stored before the screen starts, since its result can only reach onActivityResult
            // after this method returns.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The screen never started, so the pending listener is cleared and the failure
            // reported directly.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the purchase screen that launchPurchaseFlow started. Returns false, and
     * leaves the result to the activity, for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback so the listener runs once for this purchase.
        purchaseListener = null;

        // A missing RESPONSE_CODE extra counts as OK, leaving resultCode and the presence of data
        // to decide.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || data == null) {
            // Example: RESULT_CANCELED with no data gives response 0, so the listener gets
            // USER_CANCELED (1); a code such as 3 in the extras passes through unchanged.
            int code = response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_USER_CANCELED;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        if (!verifyPurchase(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        try {
            // A payload without productId makes Purchase throw JSONException, reported as a bad
            // response.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * True only if the signature is a valid SHA1withRSA signature of the purchase data under the
     * app's public key. Missing data, a key that doesn't decode or a bad signature all refuse it.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded on every call; one that fails to decode or parse lands in the
            // catch and yields false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON exactly as received, so the text
            // must not be reformatted before checking.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
