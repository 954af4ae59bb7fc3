/*
 * First step of refreshing billing products. A successful fetch rebuilds the BillingManager's
 * product map keyed by identifier, collects those identifiers as SKUs and starts an asynchronous
 * inventory query. That query's InventoryQueryCallback reads this object's manager and refresh
 * listener. A failed fetch is logged and passed to the refresh listener when one was given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.billing.BillingManager;
import re.notifica.model.NotificareProduct;
import re.notifica.util.Log;

public class ProductsFetchCallback implements NotificareCallback {
    public ProductsFetchCallback(BillingManager manager, BillingManager.OnRefreshFinishedListener refreshListener) {
        billingManager = manager;
        this.refreshListener = refreshListener;
    }

    @Override
    public void onSuccess(Object result) {
        handleProducts((List) result);
    }

    public void handleProducts(List products) {
        List skus = new ArrayList();
        // The map is cleared first so that products missing from this fetch do not remain. With an
        // empty list the inventory query still runs, with no SKUs.
        billingManager.products.clear();
        for (Iterator iterator = products.iterator(); iterator.hasNext(); ) {
            NotificareProduct product = (NotificareProduct) iterator.next();
            skus.add(product.getIdentifier());
            // A duplicate identifier leaves the later product in the map but adds the SKU twice to
            // the list.
            billingManager.products.put(product.getIdentifier(), product);
        }

        billingManager.queryInventoryAsync(true, skus, new InventoryQueryCallback(this, skus));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(BillingManager.getTag(), "Failed fetching products: " + error.getMessage(), error);
        if (refreshListener != null)
            refreshListener.onRefreshFailed(error);
    }

    final BillingManager billingManager;
    final BillingManager.OnRefreshFinishedListener refreshListener;
}
