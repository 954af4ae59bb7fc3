// Stand-in for the app store's billing service (not served by any registry): it answers unpaid. It
// knows the products it is given, owns no purchases, and a buy ends unpaid (the purchase flow comes
// back to the app as "user canceled"); only a test's own call to setPurchased makes it report a
// purchase. State lives in memory.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreService extends Binder implements IInAppBillingService {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /**
     * A fixed string, not the Base64 RSA signature the store gives, so it cannot pass a check
     * against the app's public key.
     */
    public static final String SIGNATURE = "standin-signature";

    private final Context context;
    private final Map<String, String> products = new LinkedHashMap<>();
    // purchase token -> {sku, purchase JSON}
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int orders;

    public StoreService(Context context) {
        this.context = context;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public synchronized void addProduct(String sku, String title, String price, long priceAmountMicros, String currencyCode) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
                    .put("title", title).put("description", "").toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Records an owned purchase of sku, as if it had been paid, and returns its purchase JSON.
     */
    public synchronized String setPurchased(String sku, String packageName) {
        orders++;
        String token = "standin-token-" + orders;
        try {
            String json = new JSONObject().put("orderId", "STANDIN." + orders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", "").put("purchaseToken", token).toString();
            owned.put(token, new String[] { sku, json });
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String sku : skus) {
                if (products.containsKey(sku))
                    details.add(products.get(sku));
            }
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The flow behind this intent never takes payment: the app's activity gets RESULT_CANCELED.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // All owned purchases are of type "inapp".
        if ("inapp".equals(type)) {
            // continuationToken is ignored: every owned purchase comes back in one answer, with no
            // INAPP_CONTINUATION_TOKEN.
            for (String[] purchase : owned.values()) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
                signatures.add(SIGNATURE);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchaseToken != null && owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
