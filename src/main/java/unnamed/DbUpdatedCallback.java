/*
 * Ends a product refresh once purchases are saved. It calls onRefreshFinished on the refresh
 * listener, reached through the inventory and products callbacks, when one was supplied.
 */
package unnamed;

import re.notifica.billing.BillingManager;

class DbUpdatedCallback implements BillingManager.OnDbUpdatedListener {
    DbUpdatedCallback(InventoryQueryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public void onDbUpdated() {
        if (inventoryCallback.productsCallback.refreshListener != null)
            inventoryCallback.productsCallback.refreshListener.onRefreshFinished();
    }

    final InventoryQueryCallback inventoryCallback;
}
