// Stand-in for Google Play's in-app billing service, for items ("inapp") and subscriptions
// ("subs"). It answers unpaid: nothing is owned, the purchase screen completes no payment, and
// each SKU it is asked about costs its one store price. Only grant(sku), called by a test, makes
// it report the SKU as bought, under either type, as it keeps no catalogue; it signs that purchase
// with its own key, as it holds no key of the app's.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends Service {
    public static final String PRICE = "RM1.99";
    private static final List<String> TYPES = List.of("inapp", "subs");

    private final Map<String, String> grantedPurchases = new LinkedHashMap<>();
    private KeyPair ownKey;

    /** Test hook: the user now owns the SKU, as if it had been paid for. */
    public synchronized void grant(String sku) throws JSONException, GeneralSecurityException {
        if (ownKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            ownKey = generator.generateKeyPair();
        }
        grantedPurchases.put(sku, new JSONObject().put("productId", sku).put("purchaseTime", System.currentTimeMillis()).toString());
    }

    private String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(ownKey.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                try {
                    // The stub reports every requested SKU at the same price, whatever it is; Play
                    // lists only the app's published SKUs, each at its own price.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICE).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent screen = new Intent(InAppBillingService.this, BuyActivity.class);
            synchronized (InAppBillingService.this) {
                String purchase = grantedPurchases.get(sku);
                if (purchase != null && TYPES.contains(type)) {
                    screen.putExtra("RESPONSE_CODE", 0);
                    screen.putExtra("INAPP_PURCHASE_DATA", purchase);
                    screen.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
                } else {
                    screen.putExtra("RESPONSE_CODE", 1);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (InAppBillingService.this) {
                if (TYPES.contains(type)) {
                    // Both types list every granted SKU here, where Play keeps items and
                    // subscriptions apart; the answer also lacks INAPP_PURCHASE_ITEM_LIST, which
                    // Play returns alongside these lists.
                    for (String purchase : grantedPurchases.values()) {
                        data.add(purchase);
                        signatures.add(sign(purchase));
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
