/*
 * Checks Purchase and SkuDetails parsing of the store's JSON strings, and NotificareProduct
 * parsing from the API's JSON and through a Parcel, including which inputs the product constructor
 * refuses.
 */
package re.notifica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import re.notifica.billing.Purchase;
import re.notifica.billing.SkuDetails;

/**
 * The billing models: the store's purchase and product details, and the API's products.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingModelsTest {

    @Test
    public void purchaseAndSkuDetailsFromTheStoresJson() throws Exception {
        Purchase purchase = new Purchase("inapp", "{\"orderId\":\"GPA.1\",\"productId\":\"premium\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-1\"}", "sig");
        assertEquals("premium", purchase.getProductId());
        assertEquals("token-1", purchase.getPurchaseToken());
        assertEquals(1700000000000L, purchase.getPurchaseTime().getTime());
        // With no purchaseState in the JSON, the purchase reads as purchased.
        assertEquals(Purchase.PURCHASE_STATE_PURCHASED, purchase.getPurchaseState());
        // When both fields are given, token is used over purchaseToken.
        assertEquals("token-2", new Purchase("inapp", "{\"token\":\"token-2\",\"purchaseToken\":\"token-1\"}", "sig").getPurchaseToken());

        // The price is micros divided by a million, so 1990000 gives 1.99.
        assertEquals(1.99, new SkuDetails("{\"productId\":\"premium\",\"price_amount_micros\":1990000}").getPriceAmount(), 0);
        // 99999 micros gives 0.1 rather than 0.099999, so the amount is rounded rather than exact.
        assertEquals(0.1, new SkuDetails("{\"price_amount_micros\":99999}").getPriceAmount(), 0);
        SkuDetails none = new SkuDetails("{\"productId\":\"premium\"}");
        // No micros field gives a zero price.
        assertEquals(0, none.getPriceAmount(), 0);
    }

    @Test
    public void productFromJsonAndThroughAParcel() throws Exception {
        NotificareProduct product = new NotificareProduct(new JSONObject(
                "{\"identifier\":\"premium\",\"name\":\"Premium\",\"type\":\"onetime\",\"date\":\"2026-01-01T00:00:00.000Z\",\"stores\":[\"AppStore\",\"GooglePlay\"]}"));
        // True because the stores list includes GooglePlay. The empty list below gives false.
        assertTrue(product.isGooglePlay());
        NotificareProduct copy = Parcels.roundTrip(product, NotificareProduct.CREATOR);
        assertEquals(product, copy);
        assertEquals("Premium", copy.getName());
        assertEquals(product.getDate(), copy.getDate());
        assertTrue(copy.isGooglePlay());
        assertNull(copy.getSkuDetails());
        assertFalse(new NotificareProduct(new JSONObject("{\"identifier\":\"a\",\"name\":\"A\",\"type\":\"consumable\",\"stores\":[]}")).isGooglePlay());
        // Without stores the product is refused. A missing date alone is accepted, as the
        // consumable above shows.
        Parcels.assertInvalid("{\"identifier\":\"premium\",\"name\":\"Premium\",\"type\":\"onetime\"}", NotificareProduct.class);
        Parcels.assertInvalid("{\"identifier\":\"premium\",\"name\":\"Premium\"}", NotificareProduct.class);
    }
}
