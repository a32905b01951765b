package com.jalberio.prestashopgenericapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import store.StoreServer;

/**
 * Base of the tests: starts the stand-in store on a free loopback port and points the app at it,
 * as the launcher does with AppConstants.defaultStoreUrl.
 */
public abstract class StoreTest {
    protected StoreServer store;

    @Before
    public void startStore() throws Exception {
        store = StoreServer.start();
        AppConstants.defaultStoreUrl = store.url();
        AppPreferences.setViewStoreUrl(RuntimeEnvironment.getApplication(), store.url());
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
