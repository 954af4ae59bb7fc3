package unnamed;

import re.notifica.billing.BillingManager;
import re.notifica.billing.BillingResult;
import re.notifica.billing.Purchase;

/**
 * Reports a verified consumable purchase as finished once it has been consumed, with the consume
 * result, success or failure.
 */
class ConsumeFinishedCallback implements BillingManager.OnConsumeFinishedListener {
    ConsumeFinishedCallback(PurchaseVerifiedCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        // With no listener set the result is dropped; the listener is read through the parent's
        // billing manager at call time.
        if (parent.billingManager.purchaseListener != null)
            parent.billingManager.purchaseListener.onPurchaseFinished(result, purchase);
    }

    final PurchaseVerifiedCallback parent;
}
