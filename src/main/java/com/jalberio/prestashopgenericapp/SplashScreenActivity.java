/*
 * Runs the startup sequence and then moves on to MainActivity. onCreate overwrites the store URL,
 * theme colour and language code in preferences, opens LanguageStore and requests the per-language
 * timestamp records. parseLanguageResponse compares the server timestamp for the active language
 * with the one stored under its ISO code. When no timestamp is stored or the server's is newer, it
 * requests the texts, and it stores them in LanguageStore when that second reply arrives. The
 * up-to-date, no-match, network-error and exception paths all end in proceedToMain, which asks for
 * write-storage permission if needed; onRequestPermissionsResult then either opens MainActivity or
 * shows a dialog.
 */
package com.jalberio.prestashopgenericapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.database.LanguageStore;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.language.Languages_Record;
import com.jalberio.prestashopgenericapp.models.language.Main_Language;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.jalberio.prestashopgenericapp.network.VolleySingleton.VolleyCallback;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    GlobalClass globalClass;
    private Context context;
    ProgressBar progressBar;
    ProgressBar storeProgressBar;
    // The timestamp of the texts being fetched, saved once those texts are stored
    private String fetchedTimeStamp;


    /**
     * A dialog that cannot be dismissed any other way; its OK button passes this activity to
     * CommonHelper.restartActivity.
     */
    private void showPermissionRationale(String explanation) {

        new MaterialDialog.Builder(this)
                .title("Oops!")
                .theme(Theme.LIGHT)
                .content(explanation)
                .positiveText("OK")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        CommonHelper.restartActivity(SplashScreenActivity.this);
                    }
                })

                .build().show();
    }

    /**
     * Handles the replies to both requests from fetchLanguageData and tells them apart by the
     * content, not by which request was sent. A non-empty translated_texts array means texts to
     * store; otherwise languages_record is read as a timestamp list. Every path except the
     * install_module warning ends in proceedToMain or in a new fetch whose reply comes back here.
     */
    private void parseLanguageResponse(String result, String activeLanguageCode, ProgressBar progressBar) {
        // Hidden first, so a fetch started below shows it again
        this.progressBar.setVisibility(View.INVISIBLE);

        try {

            JSONObject jsonObject = new JSONObject(result);
            // A non-empty warning shows a dialog and stops without calling proceedToMain, so the
            // splash screen stays up.
            String installModuleWarning = jsonObject.getString("install_module");
            if (!installModuleWarning.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModuleWarning.toString().trim());
            } else {
                Gson gson = new Gson();
                Main_Language mainLanguageObj = gson.fromJson(result.toString(), Main_Language.class);

                // An empty code leaves the stored language and locale unchanged.
                if (!activeLanguageCode.isEmpty()) {
                    AppPreferences.setLanguageCode(context, activeLanguageCode);
                    CommonHelper.setAppLocale(context, activeLanguageCode);
                }

                if (mainLanguageObj.getTranslated_texts().length > 0) {
                    // All rows for the first record's ISO code are deleted before the batch is
                    // inserted, so fresh texts replace the old ones instead of adding duplicates.
                    // The same ISO code is used as the preference key for the timestamp.
                    LanguageStore.deleteByIsoCode(context, mainLanguageObj.getTranslated_texts()[0].getIso_code());
                    LanguageStore.insertTranslations(context, mainLanguageObj.getTranslated_texts());
                    // With ISO code "xx" and fetchedTimeStamp "150", this stores "150" under key
                    // "xx", which is the key read back when the timestamp is compared on the next
                    // launch.
                    AppPreferences.saveString(getApplicationContext(), mainLanguageObj.getTranslated_texts()[0].getIso_code(), fetchedTimeStamp);

                    proceedToMain();
                } else {

                    // The array is read as a string, parsed again as a JSONArray, and each element
                    // is mapped by Gson to Languages_Record.
                    String languageRecordArrayString = jsonObject.getString("languages_record");

                    JSONArray array = new JSONArray(languageRecordArrayString);
                    List<Languages_Record> languagesList = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonOBJ = array.getJSONObject(i);
                        languagesList.add(gson.fromJson(jsonOBJ.toString(), Languages_Record.class));
                    }

                    if (languagesList.size() > 0) {

                        boolean languageFound = false;
                        for (int i = 0; i < languagesList.size(); i++) {

                            final String recordIsoCode = languagesList.get(i).getIso_code();
                            final String recordTimeStamp = languagesList.get(i).getTimestamp();

                            // Only the entry matching the active language acts; if none matches,
                            // nothing is fetched and the app goes on to MainActivity.
                            if (activeLanguageCode != null && !activeLanguageCode.isEmpty()) {
                                if (activeLanguageCode.equalsIgnoreCase(recordIsoCode)) {
                                    languageFound = true;
                                    // An empty stored timestamp means texts were never fetched for
                                    // this language: the texts are requested, and the timestamp
                                    // is saved once they are stored.
                                    if (AppPreferences.getStringByKey(getApplicationContext(), recordIsoCode).isEmpty()) {
                                        fetchedTimeStamp = recordTimeStamp;
                                        // reloadTimeStamp is false, so this request carries
                                        // app_texts and its reply returns here through the
                                        // translated_texts branch.
                                        fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), AppPreferences.getLanguageCode(getApplicationContext()), progressBar, false);
                                    } else {
                                        // Both timestamps are compared as integers: a stored "120"
                                        // against a server "150" triggers a fetch, while a stored
                                        // "150" goes straight on. A non-numeric value throws
                                        // NumberFormatException, which the catch below turns into
                                        // proceedToMain.
                                        String currentTimeStamp = AppPreferences.getStringByKey(getApplicationContext(), recordIsoCode);
                                        if (Integer.parseInt(currentTimeStamp) < Integer.parseInt(recordTimeStamp)) {
                                            // The new timestamp is saved only once the texts are
                                            // stored, so a failed fetch is tried again next launch.
                                            fetchedTimeStamp = recordTimeStamp;
                                            fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), AppPreferences.getLanguageCode(getApplicationContext()), progressBar, false);
                                        } else {
                                            proceedToMain();
                                        }
                                    }
                                }
                            }
                        }
                        if (!languageFound) {
                            proceedToMain();
                        }
                    } else {
                        // An empty record list means there is nothing to compare, so the app goes
                        // straight on.
                        proceedToMain();
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while handling the reply shows a toast, logs it and still continues, so
            // a bad reply does not block launch.
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "ProductActivity", "onCreate", ex.getMessage());
            proceedToMain();
        }
    }

    /**
     * With reloadTimeStamp true, the request asks only for the timestamp records; with false, it
     * sends the app_texts JSON that asks for the text values. The callback keeps
     * activeLanguageCode and progressBar for parseLanguageResponse.
     */
    private void fetchLanguageData(String viewStoreUrl, final String activeLanguageCode, final ProgressBar progressBar, boolean reloadTimeStamp) {

        // Made visible for every request; parseLanguageResponse or the error callback hides it
        // again.
        progressBar.setVisibility(View.VISIBLE);

        String translationsJson = buildTranslationsJson();
        HashMap<String, String> params = new HashMap<>();
        if (reloadTimeStamp) {
            params.put("get_lang_timestamp_record", "true");
        } else {
            params.put("app_texts", translationsJson);
        }

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setURL(AppConstants.routeGetTranslations)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("SplashScreenActivity.java - setLanaguageDetails - Fetching language Data")
                .setVolleyCallback(new VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        parseLanguageResponse(result, activeLanguageCode, progressBar);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        SplashScreenActivity.this.progressBar.setVisibility(View.INVISIBLE);
                        // The app goes on with the texts it has
                        proceedToMain();
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    /**
     * Request the permission
     */
    private void requestStoragePermissions(String[] permissions, int requestCodePermissions) {
        // The request code passed in from proceedToMain is 0, which is the only case
        // onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(SplashScreenActivity.this, permissions, requestCodePermissions);
    }

    /**
     * Reflects over the R.string fields and collects every name that starts with "app_text_", each
     * paired with the stored language code. The result looks like
     * {"translations_text":[{"unique_key":"app_text_msg_went_wrong","iso_code":...}]}. On an
     * exception it shows a toast and returns an empty string.
     */
    private String buildTranslationsJson() {
        JSONObject transObj = new JSONObject();
        String appTextJson = "";

        try {
            JSONArray array = new JSONArray();
            Field[] fields = R.string.class.getFields();
            for (Field f : fields) {
                if (f.getName().startsWith("app_text_")) {
                    JSONObject obj = new JSONObject();
                    obj.put("unique_key", f.getName());
                    obj.put("iso_code", AppPreferences.getLanguageCode(getApplicationContext()));
                    array.put(obj);
                }
            }
            transObj.put("translations_text", array);

            appTextJson = transObj.toString();
        } catch (Exception e) {
            Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return appTextJson;
    }

    /**
     * Left empty so that the back button does nothing while the startup sequence runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        context = getApplicationContext();
        globalClass = ((GlobalClass) context);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        storeProgressBar = (ProgressBar) findViewById(R.id.progressBarViewStoreByURL);

        // Every launch overwrites the stored store URL and theme colour with the constants.
        AppPreferences.setViewStoreUrl(getApplicationContext(), AppConstants.defaultStoreUrl);
        AppPreferences.setThemeColor(getApplicationContext(), AppConstants.orangeThemeColor);

        // Opened before any request, so the database exists by the time a texts reply is stored.
        LanguageStore.initDatabase(context);

        // Any stored language code is replaced by this fixed code on every launch, before the
        // request below.
        AppPreferences.setLanguageCode(getApplicationContext(), "fa");
        if (AppPreferences.getLanguageCode(context) == null && AppPreferences.getLanguageCode(context).isEmpty()) {
            // The first request only asks for timestamp records; what parseLanguageResponse finds
            // in them decides whether the texts are fetched.
            fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), "fa", progressBar, true);
        } else {
            fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), "fa", progressBar, true);
        }
    }

    /**
     * Manipulate permission-based action
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        String denied = "";
        switch (requestCode) {

            case 0: {
                if (grantResults.length > 0) {
                    int index = 0;
                    for (final int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            denied += permissions[index];
                        }
                        index++;

                    }
                }
                // An empty grantResults array leaves denied empty, so that case also opens
                // MainActivity.
                if (denied.isEmpty()) {
                    // permission granted so proceed
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // permission not granted. explain and re-check permissions
                    boolean shouldProvideRationale =
                            ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]);

                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously, but didn't check the "Don't ask again" checkbox.
                    if (shouldProvideRationale) {
                        showPermissionRationale("This permission required by the app to export PDF and other files.Please provide the permission.");
                    } else {
                        // The fatal dialog's OK button closes the splash screen without opening
                        // MainActivity.
                        showFatalErrorDialog("Please enable permissions for the app from phone settings.");
                    }
                }
                break;

            }
        }
    }

    /**
     * Cannot be dismissed any other way; OK finishes this activity.
     */
    private void showFatalErrorDialog(String explanation) {

        new MaterialDialog.Builder(this)
                .title("Oops!")
                .theme(Theme.LIGHT)
                .content(explanation)
                .positiveText("OK")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build().show();
    }


    /**
     * Require it because of permission
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Only the first entry of requiredPermissions is checked. If it is missing, the system prompt
     * is shown and the flow continues in onRequestPermissionsResult; if it is granted,
     * MainActivity opens right away.
     */
    public void proceedToMain() {
        List<String> deniedPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0])
                != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(requiredPermissions[0]);
        }

        if (deniedPermissions.size() > 0) {
            String[] permissions = deniedPermissions.toArray(new String[0]);
            requestStoragePermissions(permissions, 0);
        } else {
            // all permission granted so proceed
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash screen, so going back from MainActivity does not return
            // here.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored language code whenever the splash screen resumes.
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }

}
