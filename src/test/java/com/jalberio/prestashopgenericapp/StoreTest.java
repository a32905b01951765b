package com.jalberio.prestashopgenericapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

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
        // Both the constant and the saved preference point at this store, for code that reads
        // either one.
        AppConstants.defaultStoreUrl = store.url();
        AppPreferences.setViewStoreUrl(RuntimeEnvironment.getApplication(), store.url());
    }

    @After
    public void stopStore() {
        // Stopping the queue ends its threads, so no late reply reaches the next test's looper.
        store.stop();
        // Each test has its own application: the next one builds its own request queue
        VolleySingleton volley = ReflectionHelpers.getStaticField(VolleySingleton.class, "instance");
        if (volley != null) {
            ((RequestQueue) ReflectionHelpers.getField(volley, "requestQueue")).stop();
            ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        }
    }

    /**
     * Starts the app as a user does: the launcher screen fetches the texts, the user grants the
     * storage permission at the prompt, and the home screen opens and loads.
     */
    protected MainActivity launchApp() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        // The splash screen either asks for the permission or, when it already holds it, goes
        // straight on.
        waitUntil(() -> shadow.getLastRequestedPermission() != null || shadow.peekNextStartedActivity() != null);
        if (shadow.getLastRequestedPermission() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // No prompt is shown under Robolectric, so the grant and its result are delivered by
            // hand.
            splash.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent main = shadow.getNextStartedActivity();
        // the permission prompt's Intent stays on the started list: followed screens come after it
        shadow.clearNextStartedActivities();
        // Home is built from the splash screen's Intent, so any extras it set are kept.
        final MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitUntil(() -> home.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return home;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is 30 seconds. An AssertionError makes a timeout fail like a broken assertion.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets network threads hand their replies to the main looper before it idles
            // again.
            Thread.sleep(10);
        }
    }

    /**
     * Counts, from now on, the replies to the route that the app has handled (Volley finishes a
     * request on the main looper once its reply was handed over): for a reply that shows nothing.
     */
    protected static int[] handledReplies(String route) {
        // A one-element array lets the listener update the count, and the caller reads count[0]
        // later. Only requests finishing after this call are counted.
        final int[] count = new int[1];
        RequestQueue queue = ReflectionHelpers.getField(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()), "requestQueue");
        queue.addRequestFinishedListener(request -> count[0] += request.getUrl().endsWith(route) ? 1 : 0);
        return count;
    }

    /** The texts a user sees in a view: those of its shown TextViews, each after " | ". */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // A view that is INVISIBLE or GONE hides its whole subtree. Empty TextViews add nothing.
        // Children are visited depth-first, in order.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
