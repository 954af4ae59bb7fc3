/*
 * Second step of a product refresh, run after ProductsFetchCallback has filled the manager's
 * product map. On success it stores the inventory on the BillingManager, matches each fetched SKU
 * against the product map, copies all purchases onto the manager and saves them. DbUpdatedCallback
 * then reports that the refresh finished. A failed query is logged and sent to the refresh
 * listener, and the manager's state is left unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import re.notifica.NotificareError;
import re.notifica.billing.BillingManager;
import re.notifica.billing.BillingResult;
import re.notifica.billing.Inventory;
import re.notifica.billing.SkuDetails;
import re.notifica.model.NotificareProduct;
import re.notifica.util.Log;

class InventoryQueryCallback implements BillingManager.QueryInventoryFinishedListener {
    InventoryQueryCallback(ProductsFetchCallback productsCallback, List skus) {
        this.productsCallback = productsCallback;
        this.skus = skus;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
        if (result.isFailure()) {
            Log.e(BillingManager.getTag(), (new StringBuilder()).append("Failed querying inventory: ").append(result.getMessage()).toString());
            if (productsCallback.refreshListener != null)
                productsCallback.refreshListener.onRefreshFailed(new NotificareError(result.getMessage()));
        } else {
            // Stored before the loop, because the loop reads SKU details back through this manager
            // field.
            productsCallback.billingManager.inventory = inv;
            Iterator iterator = skus.iterator();
            // For each requested SKU, a missing SkuDetails removes the product from the map, and
            // present details are attached to a product already in the map. For example, SKUs a
            // and b with details only for b remove a and update b.
            do {
                if (!iterator.hasNext())
                    break;
                String sku = (String) iterator.next();
                SkuDetails skuDetails = productsCallback.billingManager.inventory.getSkuDetails(sku);
                if (skuDetails == null)
                    productsCallback.billingManager.products.remove(sku);
                else if (productsCallback.billingManager.products.containsKey(sku))
                    ((NotificareProduct) productsCallback.billingManager.products.get(sku)).setSkuDetails(skuDetails);
            } while (true);

            // The manager's purchases are replaced by those of the new inventory before they are
            // saved.
            productsCallback.billingManager.purchases = productsCallback.billingManager.inventory.getAllPurchases();
            // The refresh listener hears onRefreshFinished only after saving calls back.
            productsCallback.billingManager.savePurchases(new DbUpdatedCallback(this));
        }
    }

    final ProductsFetchCallback productsCallback;
    final List skus;
}
