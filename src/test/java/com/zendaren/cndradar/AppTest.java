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

/**
 * Base of the tests: each test starts the app as Android would (Robolectric creates the manifest's
 * Application, which launches the SDK) against the push API stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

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
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StoreService.class.getName()), store);
    }

    /**
     * Runs the main looper until the condition holds: requests finish on background threads and
     * report back on the main thread.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }
}
