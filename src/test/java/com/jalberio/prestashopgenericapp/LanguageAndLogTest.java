/*
 * Robolectric tests of the app's language texts, the storage-permission prompt, the offline screen
 * and the store-controlled log, each run against the fake store in store. Tests change store.data,
 * store.routes or store.logStatus, launch through launchApp or the splash screen, then check the
 * home title, the drawer rows, the preferences and the Intents the activities queued. Drawer
 * helpers find groups by their localized label and tap rows through ExpandableListView's own click
 * path. follow builds the next MainActivity that was started and waits for its progress bar to
 * hide. Each language's timestamp is saved in AppPreferences under its ISO code and compared with
 * the store's languages list.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.database.LanguageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndLogTest extends StoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String text(String iso, String key) {
        // The store keeps its texts per ISO code under "texts".
        return store.data.getAsJsonObject("texts").getAsJsonObject(iso).get(key).getAsString();
    }

    private JsonObject language(String iso) {
        // Scans the store's languages in order for a matching iso_code and returns null when there
        // is none.
        for (JsonElement language : store.data.getAsJsonArray("languages")) {
            if (language.getAsJsonObject().get("iso_code").getAsString().equals(iso)) {
                return language.getAsJsonObject();
            }
        }
        return null;
    }

    private static String homeTitle(MainActivity home) {
        return ((TextView) home.findViewById(R.id.textViewHomeTitle)).getText().toString();
    }

    private static ExpandableListView drawer(MainActivity home) {
        return (ExpandableListView) home.findViewById(R.id.navList);
    }

    private static int group(MainActivity home, String label) {
        ExpandableListView list = drawer(home);
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            if (label.equals(list.getExpandableListAdapter().getGroup(group))) {
                return group;
            }
        }
        return -1;
    }

    /** Taps a drawer row (a group, or a child when child >= 0) as the list does on a touch; screens started before are dropped. */
    private static void tap(MainActivity home, int group, int child) {
        ExpandableListView list = drawer(home);
        // A child below 0 means the group row itself is tapped.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        int position = list.getFlatListPosition(packed);
        // Clears the queue of started screens first, so the next Intent read comes from this tap.
        shadowOf(home).clearNextStartedActivities();
        // The row view is the list child at the flat position minus the first visible position,
        // because the list holds only laid-out rows.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** The Languages rows as shown in the open drawer: "name" or "name ✓" for the ticked one. */
    private String languageRows(MainActivity home, int group) throws InterruptedException {
        ExpandableListView list = drawer(home);
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        list.expandGroup(group);
        list.setSelectedGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.imageViewLanguageSelector) != null) {
                rows.append(((TextView) row.findViewById(R.id.lblListItem)).getText())
                        .append(row.findViewById(R.id.imageViewLanguageSelector).getVisibility() == View.VISIBLE ? " ✓" : "")
                        .append(";");
            }
        }
        return rows.toString();
    }

    /** Every network of the device connected or none. */
    private void network(boolean connected) {
        // Sets mobile and wifi to the same state, so any connectivity check sees the device as
        // wholly on or off.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Builds and loads the home screen that the given one started. */
    private MainActivity follow(MainActivity from) throws InterruptedException {
        final ShadowActivity shadow = shadowOf(from);
        // The next screen may be started after a background reply, so the test polls for it,
        // checks it is MainActivity, then loads it.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        final MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> home.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return home;
    }

    @Test
    public void launcherStoresTheStoreTextsOnlyWhenItsTimestampIsNewer() throws Exception {
        // Expected values come from the store's Persian texts and Persian timestamp.
        String faHome = text("fa", "app_text_home");
        String faTimestamp = language("fa").get("timestamp").getAsString();

        // first launch: no stored timestamp, the texts are fetched and shown
        assertEquals(faHome, homeTitle(launchApp()));
        assertEquals(faTimestamp, AppPreferences.getStringByKey(app, "fa"));

        // same timestamp: nothing is fetched, so texts lost meanwhile stay lost
        LanguageStore.deleteByIsoCode(app, "fa");
        // With the same timestamp stored nothing is fetched, so after the delete the title falls
        // back to the app's own resource string.
        assertEquals(app.getString(R.string.app_text_home), homeTitle(launchApp()));

        // older timestamp stored: fetched again
        AppPreferences.saveString(app, "fa", String.valueOf(Long.parseLong(faTimestamp) - 1));
        assertEquals(faHome, homeTitle(launchApp()));
        assertEquals(faTimestamp, AppPreferences.getStringByKey(app, "fa"));
    }

    @Test
    public void refusedPermissionAsksAgainOrCloses() throws Exception {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Runs once where Android may ask again and once where it may not.
        for (boolean canAskAgain : new boolean[]{true, false}) {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            final ShadowActivity shadow = shadowOf(splash);
            // The splash requests the permission on its own; the test waits for the request and
            // then answers it with a denial.
            waitUntil(() -> shadow.getLastRequestedPermission() != null);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, canAskAgain);
            splash.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                    new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});

            // Drops any screens queued earlier, so the next Intent is the one the dialog's button
            // starts.
            shadow.clearNextStartedActivities();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("Oops!", dialog.getTitleView().getText().toString());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(splash.isFinishing());
            Intent next = shadow.getNextStartedActivity();
            // When the app may ask again the splash restarts itself; otherwise it only finishes.
            if (canAskAgain) {
                assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
            }
        }
    }

    @Test
    public void drawerLanguageSwitchFetchesTheNewTextsAndRestarts() throws Exception {
        MainActivity home = launchApp();
        String english = language("en").get("name").getAsString();
        String persian = language("fa").get("name").getAsString();
        // The app starts in Persian, so the group is found by its Persian label.
        int languages = group(home, text("fa", "app_text_languages"));
        // English is listed first and Persian is ticked.
        assertEquals(english + ";" + persian + " ✓;", languageRows(home, languages));
        // the store updates a Persian text, which the reply of the English texts carries too
        store.data.getAsJsonObject("texts").getAsJsonObject("fa").addProperty("app_text_home", "Persian home, updated");

        // Row 0 is English; tapping it fetches the English texts and restarts the home screen.
        tap(home, languages, 0);
        home = follow(home);

        assertEquals(language("en").get("timestamp").getAsString(), AppPreferences.getStringByKey(app, "en"));
        languages = group(home, text("en", "app_text_languages"));
        assertEquals(english + " ✓;" + persian + ";", languageRows(home, languages));
        assertEquals(text("en", "app_text_home"), homeTitle(home));

        // the current language does nothing; the other one, already up to date, restarts in it
        tap(home, languages, 0);
        // Idles so that any start the tap posted would be queued before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(home, languages, 1);
        home = follow(home);
        assertEquals(text("fa", "app_text_home"), homeTitle(home));
    }

    @Test
    public void screenOpenedOfflineWaitsForTheNetwork() throws Exception {
        MainActivity home = launchApp();
        // Network goes off after launch, so only the screen opened next sees it.
        network(false);

        tap(home, group(home, text("fa", "app_text_home")), -1);
        // A home built offline starts NoInternetActivity during setup.
        ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Intent next = shadowOf(offline.get()).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());
        // Pauses and stops the offline home, as it would be when covered by the new screen.
        offline.pause().stop();
        NoInternetActivity noInternet = Robolectric.buildActivity(NoInternetActivity.class, next).setup().get();

        // While still offline, Try Again shows the no-internet toast and keeps the screen.
        noInternet.findViewById(R.id.buttonTryAgain).performClick();
        assertEquals(text("fa", "app_text_msg_no_internet_found"), ShadowToast.getTextOfLatestToast());
        assertFalse(noInternet.isFinishing());

        // Back online, Try Again finishes the screen.
        network(true);
        noInternet.findViewById(R.id.buttonTryAgain).performClick();
        assertTrue(noInternet.isFinishing());

        // Returning to the offline home makes it finish and start a new home, which follow loads.
        offline.restart().resume();
        assertTrue(offline.get().isFinishing());
        follow(offline.get());
    }

    @Test
    public void storeLogSwitchShowsShareLogAndItsMailCarriesTheLog() throws Exception {
        store.logStatus = "1";
        // logChecks[0] is read below to know when the first log-status reply was handled.
        int[] logChecks = handledReplies(AppConstants.routeCheckLogStatus);
        MainActivity home = launchApp();
        // The log file sits in the app's external files directory and must already hold the home
        // fetch entry.
        File log = new File(app.getExternalFilesDir(null), "log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Fetching Home Screen Data"));

        // Share log starts a chooser wrapping a send Intent whose stream is the log file.
        tap(home, group(home, text("fa", "app_text_share_log")), -1);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // switched off: the next home screen asks the store again (the first one's answer handled before)
        waitUntil(() -> logChecks[0] == 1);
        // With the store's log off, the next home asks again, and the test waits until the
        // preference turns off.
        store.logStatus = "0";
        tap(home, group(home, text("fa", "app_text_home")), -1);
        home = follow(home);
        waitUntil(() -> !AppPreferences.isLoggingEnabled(app));
        // The home after that has no Share log group and must add nothing to the file.
        long logged = log.length();
        tap(home, group(home, text("fa", "app_text_home")), -1);
        home = follow(home);
        assertEquals(-1, group(home, text("fa", "app_text_share_log")));
        assertEquals(logged, log.length());
    }

    @Test
    public void launcherGoesOnWhenTheTextsCannotBeHadAndFetchesThemNextTime() throws Exception {
        JsonArray languages = store.data.getAsJsonArray("languages");
        // Persian, at index 1, is dropped from the store's list, so the launch shows the resource
        // text.
        JsonElement persian = languages.remove(1);
        assertEquals(app.getString(R.string.app_text_home), homeTitle(launchApp()));
        // Puts Persian back at the end of the list for the next launches.
        languages.add(persian);

        StoreServer.Route translations = store.routes.get("appGetTranslations");
        // Fails only the requests whose form carries "app_texts"; every other request reaches the
        // real route.
        store.routes.put("appGetTranslations", form -> {
            if (form.containsKey("app_texts")) throw new IllegalStateException("texts unavailable");
            return translations.handle(form);
        });
        // The launch goes on and shows the resource text.
        assertEquals(app.getString(R.string.app_text_home), homeTitle(launchApp()));
        store.routes.put("appGetTranslations", translations);
        // With the route restored, this launch fetches and shows the Persian text.
        assertEquals(text("fa", "app_text_home"), homeTitle(launchApp()));
    }

    @Test
    public void drawerLanguageSwitchWhoseTextsCannotBeHadClosesItsLoadingDialog() throws Exception {
        MainActivity home = launchApp();
        int languages = group(home, text("fa", "app_text_languages"));
        // Expands the Languages group so that its child rows can be tapped.
        languageRows(home, languages);
        StoreServer.Route translations = store.routes.get("appGetTranslations");
        // Fails only the requests whose form carries "all_app_texts".
        store.routes.put("appGetTranslations", form -> {
            if (form.containsKey("all_app_texts")) throw new IllegalStateException("texts unavailable");
            return translations.handle(form);
        });
        tap(home, languages, 0);
        // The loading dialog must close and no English timestamp may be saved.
        waitUntil(() -> !home.loadingDialog.isShowing());
        assertEquals("", AppPreferences.getStringByKey(app, "en"));

        // A timestamp reply without its language records, then one without the chosen language
        store.routes.put("appGetTranslations", form -> {
            JsonObject reply = translations.handle(form);
            reply.remove("languages_record");
            return reply;
        });
        // Taps Persian while the reply lacks its language records; the dialog must still close.
        tap(home, languages, 1);
        waitUntil(() -> !home.loadingDialog.isShowing());
        store.routes.put("appGetTranslations", form -> {
            // Removes the first language record from the reply.
            JsonObject reply = translations.handle(form);
            reply.getAsJsonArray("languages_record").remove(0);
            return reply;
        });
        // Taps English; the home still restarts, and this screen's loading dialog must not be left
        // showing.
        tap(home, languages, 0);
        follow(home);
        assertFalse(home.loadingDialog.isShowing());
    }
}
