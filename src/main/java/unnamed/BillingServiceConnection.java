/*
 * Completes in-app billing setup when the Android billing service binds. It stores the service
 * interface on the shared BillingManager and checks billing API version 3 support for in-app
 * items, then for subscriptions. It sets the manager's subscriptionsSupported and setupDone flags.
 * For each connection that is not ignored, the optional setup listener gets one BillingResult: the
 * non-zero code from the in-app check, -1001 on a RemoteException, or 0 on success. A disconnect
 * clears the stored service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import re.notifica.billing.BillingManager;
import re.notifica.billing.BillingResult;
import re.notifica.util.Log;

public class BillingServiceConnection implements ServiceConnection {
    public BillingServiceConnection(BillingManager billingManager, BillingManager.OnBillingSetupFinishedListener setupListener) {
        this.billingManager = billingManager;
        this.setupListener = setupListener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingManager.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // If the flag disposed is set, the connection is ignored, and the listener hears nothing.
        if (billingManager.disposed)
            return;
        // The binder is wrapped and stored before any check runs, so the checks below call through
        // the manager's field. It replaces any service stored earlier.
        billingManager.service = BillingServiceStub.asInterface(service);
        String packageName = billingManager.context.getPackageName();
        try {
            // The first argument is the API version being checked. Any non-zero answer is treated
            // as unsupported.
            int response = billingManager.service.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                if (setupListener != null)
                    setupListener.onBillingSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                // A failed in-app check also marks subscriptions unsupported and leaves setupDone
                // as it was.
                billingManager.subscriptionsSupported = false;
                return;
            }
            // Subscriptions are optional. A non-zero response here only leaves subscriptionsSupported
            // unset, and setup still succeeds.
            response = billingManager.service.isBillingSupported(3, packageName, "subs");
            if (response == 0)
                billingManager.subscriptionsSupported = true;
            // Setup is marked done once billing v3 is supported, whatever the subscriptions check answered.
            billingManager.setupDone = true;
        } catch (RemoteException e) {
            // A RemoteException from either check skips the line that sets setupDone. The listener
            // hears -1001 before the exception is logged.
            if (setupListener != null)
                setupListener.onBillingSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            Log.e(BillingManager.getTag(), e.getMessage(), e);
            return;
        }
        // Reached only when the in-app check returned 0 and neither call threw.
        if (setupListener != null)
            setupListener.onBillingSetupFinished(new BillingResult(0, "Setup successful."));
    }

    final BillingManager billingManager;
    final BillingManager.OnBillingSetupFinishedListener setupListener;
}
