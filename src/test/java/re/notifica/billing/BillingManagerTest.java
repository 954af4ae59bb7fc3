/*
 * Exercises BillingManager against the in-app billing service bound by the inherited test setup.
 * It covers setup results, refreshing products and stored purchases, a canceled purchase flow, and
 * a purchase that must pass a signature check before it is consumed. Each test first waits for the
 * app to report billing ready and then uses the manager the app holds. Callback results land in
 * one-element arrays, which lambdas and inner classes can write even though the array reference is
 * final. Because the results arrive asynchronously, the tests poll those arrays with waitFor.
 */
package re.notifica.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.android.vending.billing.StoreService;
import com.zendaren.cndradar.AppTest;
import com.zendaren.cndradar.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import re.notifica.Notificare;
import re.notifica.Notificare$OnBillingReadyListener;
import re.notifica.NotificareDbHelper;
import re.notifica.NotificareError;

/**
 * In-app billing through the store's service stand-in, which answers unpaid.
 */
public class BillingManagerTest extends AppTest {

    /**
     * Product ids the store is seeded with. ALERTS is bought as a consumable.
     */
    private static final String PREMIUM = "com.cndradar.app.premium";
    private static final String ALERTS = "com.cndradar.app.alerts100";

    /**
     * Written by purchaseListener, one slot for the result and one for the purchase. Both stay
     * null until a flow finishes.
     */
    private final BillingResult[] purchaseResult = new BillingResult[1];
    private final Purchase[] purchased = new Purchase[1];
    private final BillingManager.OnPurchaseFinishedListener purchaseListener = (result, purchase) -> {
        purchaseResult[0] = result;
        purchased[0] = purchase;
    };

    /** Waits for the app to set up billing with the store, and returns its manager. */
    private BillingManager billingReady() throws Exception {
        final boolean[] ready = new boolean[1];
        Notificare$OnBillingReadyListener listener = () -> ready[0] = true;
        Notificare.shared().addBillingReadyListener(listener);
        try {
            // The listener is removed in finally, so it does not outlive this wait even when the
            // wait times out.
            waitFor(() -> ready[0]);
        } finally {
            Notificare.shared().removeBillingReadyListener(listener);
        }
        return Notificare.shared().getBillingManager();
    }

    /**
     * Runs refresh and returns the error passed to onRefreshFailed, or null when refresh finished.
     * Both callbacks set done, so the wait ends on either path.
     */
    private NotificareError refresh(BillingManager manager) throws Exception {
        final NotificareError[] failure = new NotificareError[1];
        final boolean[] done = new boolean[1];
        manager.refresh(new BillingManager.OnRefreshFinishedListener() {
            public void onRefreshFinished() {
                done[0] = true;
            }

            public void onRefreshFailed(NotificareError error) {
                failure[0] = error;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return failure[0];
    }

    @Test
    public void setupTellsTheListenersWhetherBillingIsSupported() throws Exception {
        BillingManager manager = billingReady();
        // Setup of the app's manager found billing and subscriptions supported.
        assertTrue(manager.setupDone);
        assertTrue(manager.subscriptionsSupported);

        // The support check of this service returns 3. It is bound for the store's billing intent,
        // so a newly created manager binds to it.
        StoreService unsupported = new StoreService(RuntimeEnvironment.getApplication()) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), null, unsupported);
        final BillingResult[] setup = new BillingResult[1];
        // The fresh manager runs its own setup, and the listener receives the service's code 3
        // unchanged.
        new BillingManager(RuntimeEnvironment.getApplication()).startSetup(result -> setup[0] = result);
        waitFor(() -> setup[0] != null);
        assertEquals(3, setup[0].getResponse());
    }

    @Test
    public void refreshKeepsTheProductsTheStoreKnows() throws Exception {
        // The store knows only PREMIUM. Its price is given in micros: 1990000 / 1,000,000 = 1.99.
        store.addProduct(PREMIUM, "Premium", "€1.99", 1990000, "EUR");
        BillingManager manager = billingReady();
        assertNull(refresh(manager));
        assertEquals(1, manager.getProducts().size());
        assertEquals(1.99, manager.getProduct(PREMIUM).getSkuDetails().getPriceAmount(), 0);
        // ALERTS was never added to the store, so refresh keeps no product for it.
        assertNull(manager.getProduct(ALERTS));

        // A purchase the store reports is written to the purchases table.
        store.setPurchased(PREMIUM, RuntimeEnvironment.getApplication().getPackageName());
        assertNull(refresh(manager));
        // Reads the table through a new helper on the same database. The first row holds the
        // purchased product id.
        Cursor rows = new NotificareDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query(NotificareDbHelper.PURCHASES_TABLE_NAME, null, null, null, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals(PREMIUM, rows.getString(rows.getColumnIndex(NotificareDbHelper.PURCHASES_PRODUCT_ID_COLUMN_NAME)));
        rows.close();

        // A failed store query or product fetch reaches the refresh listener.
        manager.service = new StoreService(RuntimeEnvironment.getApplication()) {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle error = new Bundle();
                error.putInt("RESPONSE_CODE", 6);
                return error;
            }
        };
        assertTrue(refresh(manager).getMessage().contains("6"));
        // A wrong application secret makes refresh fail with code 401, which reaches the listener
        // as the error's code.
        Notificare.shared().getProperties().setProperty("developmentApplicationSecret", "wrong");
        assertEquals(401, refresh(manager).getCode());
    }

    @Test
    public void buyFlowWithTheUnpaidStoreFinishesNoPurchase() throws Exception {
        store.addProduct(PREMIUM, "Premium", "€1.99", 1990000, "EUR");
        BillingManager manager = billingReady();
        refresh(manager);
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        // The flow is launched through an intent sender with the manager's request code, the code
        // that handleActivityResult matches below.
        manager.launchPurchaseFlow(activity, manager.getProduct(PREMIUM), purchaseListener);
        assertEquals(BillingManager.REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The store stand-in never takes payment: its flow comes back canceled.
        manager.handleActivityResult(BillingManager.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        // A canceled result finishes the flow with response -1005 and no purchase.
        assertEquals(-1005, purchaseResult[0].getResponse());
        assertNull(purchased[0]);
    }

    @Test
    public void verifiedConsumablePurchaseIsConsumed() throws Exception {
        store.addProduct(ALERTS, "100 alerts", "€0.99", 990000, "EUR");
        BillingManager manager = billingReady();
        registered();
        refresh(manager);
        String json = store.setPurchased(ALERTS, RuntimeEnvironment.getApplication().getPackageName());
        // Assigned directly, without launching a flow, so the results below reach this test's
        // listener.
        manager.purchaseListener = purchaseListener;

        Bundle bought = new Bundle();
        bought.putInt("RESPONSE_CODE", 0);
        bought.putString("INAPP_PURCHASE_DATA", json);
        // An empty signature does not verify. The listener gets -1003 instead of success.
        bought.putString("INAPP_DATA_SIGNATURE", "");
        manager.handleActivityResult(BillingManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtras(bought));
        waitFor(() -> purchaseResult[0] != null);
        assertEquals(-1003, purchaseResult[0].getResponse());

        purchaseResult[0] = null;
        // With the store's signature the purchase verifies and is posted to the API. Being
        // consumable, it is also consumed at the store and dropped from the manager's inventory.
        bought.putString("INAPP_DATA_SIGNATURE", StoreService.SIGNATURE);
        manager.handleActivityResult(BillingManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtras(bought));
        waitFor(() -> purchaseResult[0] != null);
        assertTrue(purchaseResult[0].isSuccess());
        assertEquals(ALERTS, purchased[0].getProductId());
        assertEquals(ALERTS, api.purchases.get(api.purchases.size() - 1).getString("productIdentifier"));
        // After consumption the store reports no owned in-app items.
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        assertEquals(Collections.emptyList(), manager.inventory.getAllPurchases());
    }
}
