/*
 * Continues a purchase after its verification completes. On success it looks up the product by the
 * purchase's product id. A consumable product is consumed through ConsumeFinishedCallback; any
 * other product is reported to the manager's purchase listener with code 0. On failure the
 * listener gets code -1003 with a signature-verification message and a null purchase.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.billing.BillingManager;
import re.notifica.billing.BillingResult;
import re.notifica.billing.Purchase;
import re.notifica.model.NotificareProduct;
import re.notifica.util.Log;

public class PurchaseVerifiedCallback implements NotificareCallback {
    public PurchaseVerifiedCallback(BillingManager billingManager, Purchase purchase) {
        this.billingManager = billingManager;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(Object total) {
        handleVerified((Boolean) total);
    }

    public void handleVerified(Boolean total) {
        Log.d(BillingManager.getTag(), "Verified purchase");
        // A product id absent from the map gives null, which takes the non-consumable path and is
        // reported as a success.
        NotificareProduct product = (NotificareProduct) billingManager.products.get(purchase.getProductId());
        // consumable products are consumed before the purchase is reported
        if (product != null && product.getType().equals(NotificareProduct.TYPE_CONSUMABLE))
            billingManager.consumeAsync(purchase, new ConsumeFinishedCallback(this));
        else if (billingManager.purchaseListener != null)
            billingManager.purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
    }

    @Override
    public void onError(NotificareError error) {
        // The purchase listener is optional. Without one, a failed verification produces no report
        // at all.
        if (billingManager.purchaseListener != null)
            billingManager.purchaseListener.onPurchaseFinished(new BillingResult(-1003, (new StringBuilder()).append("Signature verification failed for ").append(purchase.getProductId()).toString()), null);
    }

    final BillingManager billingManager;
    final Purchase purchase;
}
