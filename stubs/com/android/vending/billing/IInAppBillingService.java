// Stand-in for the store's AIDL interface IInAppBillingService (not served by any registry): only the
// calls the SDK's BillingManager makes, at in-app billing version 3.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * No nested Stub class with asInterface, unlike the AIDL-generated interface.
 */
public interface IInAppBillingService extends IInterface {

    /** 0 when billing of the given type ("inapp" or "subs") is supported. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Takes the skus under "ITEM_ID_LIST"; answers "RESPONSE_CODE" and "DETAILS_LIST" (SkuDetails
     * JSON strings).
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Answers "RESPONSE_CODE" and "BUY_INTENT" (a PendingIntent). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * Answers "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST" and
     * "INAPP_DATA_SIGNATURE_LIST".
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** 0 when the purchase with that token was consumed, 8 when it is not owned. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
