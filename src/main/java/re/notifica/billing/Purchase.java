/*
 * Parses one in-app billing purchase from its JSON text and keeps that exact text and the
 * signature next to the parsed fields. The fields are read through getters only. A missing JSON
 * field gets the optString, optLong or optInt default (empty string or zero) and does not fail;
 * only JSON that cannot be parsed throws.
 */
package re.notifica.billing;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class Purchase {
	String mItemType;
	String mOrderId;
	String mPackageName;
	String mSku;
    Date mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		// The raw text is stored before parsing, so getOriginalJson returns the string exactly as
		// received, paired with getSignature.
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		mSku = o.optString("productId");
        // A missing purchaseTime gives optLong's 0, so the date is the epoch rather than null.
        mPurchaseTime = new Date(o.optLong("purchaseTime"));
        mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		// Uses "token" first and falls back to "purchaseToken"; when neither key is present the
		// token is the empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getProductId() {
        return mSku;
    }

    public Date getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getPurchaseToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

	@Override
	public String toString() {
		// Prints the raw JSON rather than the parsed fields, so the output shows exactly what was
		// received.
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}

    /**
     * The purchase was successfully processed.
     */
    public static final int PURCHASE_STATE_PURCHASED = 0;

    /**
     * The purchase was cancelled.
     */
    public static final int PURCHASE_STATE_CANCELED = 1;

    /**
     * The purchase was refunded.
     */
    public static final int PURCHASE_STATE_REFUNDED = 2;
}
