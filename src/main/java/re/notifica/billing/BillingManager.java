/*
 * Drives in-app purchases through the store's billing service, version 3 of its interface.
 * startSetup binds the service and hands the caller's listener to the connection object, and the
 * service field must be filled before inventory, purchase or consume calls can reach the store;
 * while it is null, each of those reports code 3. Inventory queries and consumes run on a new
 * thread against a copy of the service reference taken at call time, then post their result to the
 * main thread through deliver, which drops it once dispose has run. A purchase starts in
 * launchPurchaseFlow, comes back through handleActivityResult under REQUEST_CODE and is handed to
 * the API for verification, while savePurchases mirrors the purchases list into the SQLite
 * purchases table.
 */
package re.notifica.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import re.notifica.Notificare;
import re.notifica.NotificareDbHelper;
import re.notifica.NotificareError;
import re.notifica.model.NotificareProduct;
import re.notifica.util.Log;

import unnamed.BillingServiceConnection;
import unnamed.ProductsFetchCallback;
import unnamed.PurchaseVerifiedCallback;

/**
 * In-app billing (version 3) through the store's billing service. Products come from the API,
 * store details and owned purchases from the store, and purchases are verified by the API.
 * Asynchronous results are delivered on the main thread.
 */
public class BillingManager {
    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Request code given to startIntentSenderForResult; handleActivityResult ignores every other
     * code, so an Activity can pass all its results here.
     */
    public static final int REQUEST_CODE = 10001;

    public interface OnBillingSetupFinishedListener {
        void onBillingSetupFinished(BillingResult result);
    }

    public interface OnRefreshFinishedListener {
        void onRefreshFinished();

        void onRefreshFailed(NotificareError error);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnDbUpdatedListener {
        void onDbUpdated();
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Application context when the given context has one, otherwise the given context itself; it
     * is used for binding, the database and the package name.
     */
    public Context context;
    /**
     * Null until the connection supplies it and again after dispose. Background tasks copy it once
     * at start, so a dispose during a running query does not change the stub that query uses.
     */
    public IInAppBillingService service;
    public boolean setupDone;
    /**
     * Set by dispose and read by deliver, so results of threads still running are dropped once the
     * manager is disposed.
     */
    public boolean disposed;
    public boolean subscriptionsSupported;
    /**
     * consumeAsync removes a consumed sku from it, but only when it is not null.
     */
    public Inventory inventory;
    /**
     * savePurchases replaces the whole purchases table with this list.
     */
    public List<Purchase> purchases = new ArrayList<>();
    /**
     * API products keyed by identifier, read by getProducts and getProduct.
     */
    public Map<String, NotificareProduct> products = new HashMap<>();
    /**
     * Listener of the purchase in progress: launchPurchaseFlow sets it and handleActivityResult
     * reports failures to it. A second launch replaces it.
     */
    public OnPurchaseFinishedListener purchaseListener;

    private ServiceConnection serviceConnection;
    /**
     * True only when bindService accepted the connection. dispose unbinds only then, because
     * unbinding a connection that never bound throws.
     */
    private boolean bound;
    /**
     * Bound to the main looper whatever thread builds the manager, so deliver runs callbacks on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Binds to the store's billing service by explicit package, and the connection object gets the
     * listener for the asynchronous outcome. When bindService refuses, bound stays false and the
     * listener is told at once with code 3.
     */
    public void startSetup(OnBillingSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        bound = context.bindService(intent, serviceConnection = new BillingServiceConnection(this, listener), Context.BIND_AUTO_CREATE);
        if (!bound && listener != null)
            listener.onBillingSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
    }

    /**
     * Safe to repeat: bound is cleared after unbinding, so a second call does not unbind again.
     * Because purchaseListener is cleared, a purchase result that arrives later is not reported.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
        if (bound && serviceConnection != null)
            context.unbindService(serviceConnection);
        bound = false;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Asks the API for the product list; the callback object gets this manager and the listener.
     */
    public void refresh(OnRefreshFinishedListener listener) {
        Notificare.shared().fetchProducts(new ProductsFetchCallback(this, listener));
    }

    /**
     * Returns a new list, so callers can change it without touching products; its order follows
     * the hash map and is not fixed.
     */
    public List<NotificareProduct> getProducts() {
        return new ArrayList<>(products.values());
    }

    /**
     * Null when no product has that identifier.
     */
    public NotificareProduct getProduct(String identifier) {
        return products.get(identifier);
    }

    /**
     * Reads owned purchases and then, when asked and skus is non-empty, store details for those
     * skus, all on a new thread. Details are queried only after the purchases step succeeded, and
     * a non-zero code from either step ends the query with that code.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
        final IInAppBillingService billingService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                BillingResult result;
                // The stub was null when the call was made, so the thread ends with code 3 without
                // touching the store.
                if (billingService == null) {
                    result = new BillingResult(3, "Billing service not connected.");
                } else {
                    try {
                        int response = queryPurchases(billingService, packageName, inv);
                        if (response == 0 && querySkuDetails && skus != null && !skus.isEmpty())
                            response = querySkuDetails(billingService, packageName, skus, inv);
                        result = new BillingResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
                    } catch (RemoteException e) {
                        result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
                    } catch (JSONException e) {
                        result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
                    }
                }
                final BillingResult finalResult = result;
                // A partly filled inventory is discarded on failure, so the listener gets either a
                // complete inventory or null.
                final Inventory finalInventory = result.isSuccess() ? inv : null;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through owned in-app purchases: each page may carry a continuation token, and the loop
     * asks again with it until the token is missing or empty. Purchase data and signatures are
     * parallel lists paired by index, and a missing list or a length mismatch gives -1002. A
     * purchase of the same sku on a later page replaces the earlier one, because the inventory
     * keys purchases by sku.
     */
    private int queryPurchases(IInAppBillingService billingService, String packageName, Inventory inv) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = billingService.getPurchases(3, packageName, "inapp", continuationToken);
            int response = getResponseCode(owned);
            if (response != 0)
                return response;
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null || data.size() != signatures.size())
                return -1002;
            for (int i = 0; i < data.size(); i++)
                inv.addPurchase(new Purchase("inapp", data.get(i), signatures.get(i)));
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && !continuationToken.isEmpty());
        return 0;
    }

    /**
     * Asks for the details of all given skus in one call, sending a copy of the list. Each JSON
     * entry of DETAILS_LIST becomes a SkuDetails keyed by its product id, and a missing list gives
     * -1002.
     */
    private int querySkuDetails(IInAppBillingService billingService, String packageName, List<String> skus, Inventory inv) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = billingService.getSkuDetails(3, packageName, "inapp", query);
        int response = getResponseCode(details);
        if (response != 0)
            return response;
        List<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list == null)
            return -1002;
        for (String json : list)
            inv.addSkuDetails(new SkuDetails("inapp", json));
        return 0;
    }

    /**
     * Runs on the calling thread and rewrites the purchases table in one transaction: every row is
     * deleted, then each purchase in purchases is inserted, so the table mirrors the list. If an
     * SQL step throws, endTransaction runs without setTransactionSuccessful and rolls back the
     * delete too, which leaves the old rows. The listener is called whether or not saving
     * succeeded.
     */
    public void savePurchases(OnDbUpdatedListener listener) {
        NotificareDbHelper helper = new NotificareDbHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(NotificareDbHelper.PURCHASES_TABLE_NAME, null, null);
                for (Purchase purchase : purchases) {
                    String id = purchase.getPurchaseToken();
                    ContentValues values = new ContentValues();
                    // The row id is the purchase token, or the order id when the token is null or
                    // empty.
                    values.put("_id", id == null || id.isEmpty() ? purchase.getOrderId() : id);
                    values.put(NotificareDbHelper.PURCHASES_TRANSACTION_COLUMN_NAME, purchase.getOriginalJson());
                    // Stored as epoch milliseconds in text form; for example, a purchase time of
                    // 1500 ms is stored as "1500".
                    values.put(NotificareDbHelper.PURCHASES_TIME_COLUMN_NAME, String.valueOf(purchase.getPurchaseTime().getTime()));
                    values.put(NotificareDbHelper.PURCHASES_PRODUCT_ID_COLUMN_NAME, purchase.getProductId());
                    // Every saved row is marked verified.
                    values.put(NotificareDbHelper.PURCHASES_VERIFIED_COLUMN_NAME, true);
                    db.insert(NotificareDbHelper.PURCHASES_TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Failed saving purchases", e);
        } finally {
            helper.close();
        }
        if (listener != null)
            listener.onDbUpdated();
    }

    /**
     * Stores the listener first so handleActivityResult can reach it later, then asks the store
     * for a buy intent for the product identifier with an empty payload. Any failure before the
     * intent starts is reported to the listener right away with a null purchase: no service, a
     * non-zero response, no intent, or a send or remote error.
     */
    public void launchPurchaseFlow(Activity activity, NotificareProduct product, OnPurchaseFinishedListener listener) {
        purchaseListener = listener;
        BillingResult result;
        try {
            if (service == null) {
                result = new BillingResult(3, "Billing service not connected.");
            } else {
                Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), product.getIdentifier(), "inapp", "");
                int response = getResponseCode(buyIntentBundle);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (response != 0) {
                    result = new BillingResult(response, "Unable to buy item.");
                } else if (pendingIntent == null) {
                    result = new BillingResult(-1002, "No buy intent in IAB response.");
                } else {
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
                    // The purchase is still in progress, so the listener is not called here; the
                    // flow ends in handleActivityResult.
                    return;
                }
            }
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Failed sending purchase intent", e);
            result = new BillingResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while starting purchase flow", e);
            result = new BillingResult(-1001, "Remote exception while starting purchase flow.");
        }
        if (listener != null)
            listener.onPurchaseFinished(result, null);
    }

    /**
     * Returns false only for other request codes, and any REQUEST_CODE result counts as handled.
     * When the data and signature are present, the purchase goes to the API for verification and
     * purchaseListener is not called here; every other path reports a failure code with a null
     * purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE)
            return false;
        BillingResult result;
        if (data == null) {
            result = new BillingResult(-1002, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK) {
            // The code comes from the result extras, and a missing code counts as success in
            // getResponseCode.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != 0) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new BillingResult(-1008, "IAB returned null purchase data or signature.");
            } else {
                try {
                    Purchase purchase = new Purchase("inapp", purchaseData, signature);
                    // The API verifies the purchase; its callback consumes it or reports it.
                    Notificare.shared().verifyPurchase(purchase, new PurchaseVerifiedCallback(this, purchase));
                    return true;
                } catch (JSONException e) {
                    Log.e(TAG, "Failed parsing purchase data", e);
                    result = new BillingResult(-1002, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(-1005, "User canceled.");
        } else {
            result = new BillingResult(-1006, "Unknown purchase response.");
        }
        if (purchaseListener != null)
            purchaseListener.onPurchaseFinished(result, null);
        return true;
    }

    /**
     * Consumes the purchase by its token on a new thread; a null or empty token fails with -1007
     * without calling the store. On success the sku leaves inventory on the main thread before the
     * listener runs, so the listener already sees the updated inventory.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService billingService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                String token = purchase.getPurchaseToken();
                if (billingService == null) {
                    result = new BillingResult(3, "Billing service not connected.");
                } else if (token == null || token.isEmpty()) {
                    result = new BillingResult(-1007, "Purchase is missing token for sku " + purchase.getProductId() + ".");
                } else {
                    try {
                        int response = billingService.consumePurchase(3, packageName, token);
                        result = new BillingResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ") + purchase.getProductId() + ".");
                    } catch (RemoteException e) {
                        result = new BillingResult(-1001, "Remote exception while consuming sku " + purchase.getProductId() + ".");
                    }
                }
                final BillingResult finalResult = result;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.isSuccess() && inventory != null)
                            inventory.erasePurchase(purchase.getProductId());
                        if (listener != null)
                            listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread, unless the manager has been disposed by then.
     */
    private void deliver(final Runnable runnable) {
        // disposed is read when the posted message runs, not when it is posted, so a dispose
        // between the two still drops the result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed)
                    runnable.run();
            }
        });
    }

    /**
     * A missing response code means success; the store may send it as an int or a long.
     */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle is treated like a missing code and gives 0. Any non-number value, such as
        // a string, gives -1002.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null)
            return 0;
        if (code instanceof Number)
            return ((Number) code).intValue();
        return -1002;
    }
}
