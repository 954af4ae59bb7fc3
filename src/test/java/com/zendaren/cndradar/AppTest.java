package com.zendaren.cndradar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushapi.PushApiServer;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;

/**
 * Base of the tests: each test starts the app as Android would (Robolectric creates the manifest's
 * Application, which launches the SDK) against the push API stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static and shared by every test in the class; it is started once before them.
     */
    protected static PushApiServer api;
    protected StoreService store;

    @BeforeClass
    public static void startApi() {
        api = PushApiServer.start();
    }

    /**
     * Puts the app store's billing service stand-in on this Robolectric device, before the SDK
     * binds it once the application info has arrived.
     */
    @Before
    public void installStore() {
        Application application = RuntimeEnvironment.getApplication();
        store = new StoreService(application);
        // Only a bind with an intent of exactly this action and package reaches the store; any
        // other bind intent is not routed to it.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StoreService.class.getName()), store);
    }

    /**
     * Runs the main looper until the condition holds: requests finish on background threads and
     * report back on the main thread.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds with a 10 ms sleep each, about 10 seconds plus idle time, before the
        // wait fails.
        for (int i = 0; i < 1000; i++) {
            // Idling first delivers callbacks already posted, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            // An exception thrown by the condition propagates and ends the wait.
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Waits until the app, started as Android starts it, has registered its device with the API.
     */
    public static String registered() throws Exception {
        waitFor(() -> Notificare.shared().getDevice() != null);
        return Notificare.shared().getDevice().getDeviceId();
    }

    /**
     * Records what an SDK call reports back.
     */
    public static class Outcome<T> implements NotificareCallback<T> {
        public T result;
        public NotificareError error;
        /**
         * done is set on either outcome, so await also returns after an error; check error before
         * using result.
         */
        public boolean done;

        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        public void onError(NotificareError error) {
            this.error = error;
            done = true;
        }

        /** Waits for the report and returns this. */
        public Outcome<T> await() throws Exception {
            // Fails with AssertionError if neither callback arrives within waitFor's limit.
            waitFor(() -> done);
            return this;
        }
    }
}
