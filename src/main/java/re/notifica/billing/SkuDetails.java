/*
 * Parses an in-app product listing from its JSON text into fields read through getters. The
 * one-argument constructor sets the item type to "inapp". Missing fields become empty strings or
 * zero rather than throwing.
 */
package re.notifica.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
	String itemType;
	String productId;
	String type;
	String price;
	long priceAmountMicros;
	String priceCurrencyCode;
	String title;
	String description;
	String originalJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		this("inapp", jsonSkuDetails);
	}

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		originalJson = jsonSkuDetails;
		JSONObject o = new JSONObject(originalJson);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		priceAmountMicros = o.optLong("price_amount_micros");
		priceCurrencyCode = o.optString("price_currency_code");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public double getPriceAmount() {
		// Converts micros to an amount rounded to two decimals, for example 12990000 / 10000.0 =
		// 1299.0, rounded to 1299, then / 100.0 = 12.99.
		return Math.round(this.priceAmountMicros / 10000.0) / 100.0;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + originalJson;
	}
}
