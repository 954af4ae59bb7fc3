/*
 * Converts a billing service binder into IInAppBillingService. It returns null for a null binder
 * or for a binder that neither lookup matches.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;

/**
 * Turns the binder handed over by the billing service into its IInAppBillingService interface.
 */
public class BillingServiceStub {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public static IInAppBillingService asInterface(IBinder binder) {
        if (binder == null)
            return null;
        // A binder in this process hands back its own object here; otherwise the binder itself is
        // checked for the interface.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IInAppBillingService)
            return (IInAppBillingService) local;
        if (binder instanceof IInAppBillingService)
            return (IInAppBillingService) binder;
        return null;
    }
}
