package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONObject;

public class MakePaymentActivity extends Activity {

    WebView webView;
    Context appContext;
    GlobalClass globalApp;
    ProgressBar progressBar;

    String shippingAddressId = "", shippingParams = "";
    String orderMessage = "";

    LinearLayout parentView;
    MaterialDialog waitDialog;

    /**
     * Handle the order status response: navigate on success, otherwise close the screen.
     */
    private void handleOrderResponse(String result) {
        hideWaitDialog();
        try {
            JSONObject json = new JSONObject(result);

            // Check for the module info
            String moduleInfo = json.getString("install_module");
            // A non-empty "install_module" value takes precedence over the status. Only a warning
            // dialog is shown, the wait dialog is already hidden, and the screen stays open.
            if (!moduleInfo.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, moduleInfo.trim());

            } else {
                // "message" is required by getString, so a response without it throws and falls
                // into the catch below, even though it is never read here.
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    navigateAfterOrder();
                } else if (status.equalsIgnoreCase("failure")) {
                    finish();
                } else {
                    finish();
                    Toast.makeText(appContext, AppConstants.genericErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any parse error, including a missing "install_module" key, closes the screen and
            // logs the error under "checkCartOrderPlaced".
            finish();
            Toast.makeText(appContext, AppConstants.genericErrorMessage, Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "MakePaymentActivity", "checkCartOrderPlaced", e.getMessage());
        }

    }


    /**
     * Show the dialog while the user order is not placed and ask for the confirmation.
     */
    private void showCancelDialog() {

        // Back and the home button both land here. "Yes" does not close the screen directly; it
        // asks the server whether the order went through and lets handleOrderResponse decide.
        new MaterialDialog.Builder(this)
                .title(CommonHelper.getLocalizedString(getApplicationContext(),
                        R.string.app_text_cancel_transaction))
                .content(CommonHelper.getLocalizedString(getApplicationContext(),
                        R.string.app_text_middle_of_payment))
                .positiveText(CommonHelper.getLocalizedString(getApplicationContext(),
                        R.string.app_text_yes))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        checkOrderPlaced();
                    }
                })
                .negativeText(CommonHelper.getLocalizedString(getApplicationContext(),
                        R.string.app_text_no))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // Stay on the payment screen
                    }
                })
                .show();

    }


    /**
     * After payment activity, navigate to either MainActivity or OrderHistoryActivity by checking
     * if the user is registered or not.
     */
    private void navigateAfterOrder() {
        Intent intent;
        Bundle extras;

        // Both branches reset the session and show the same toast. They differ only in the target:
        // guests who are not logged in go to MainActivity, and everyone else goes to
        // OrderHistoryActivity. The payment screen is finished after either.
        if (!globalApp.isLoggedIn() && globalApp.isGuestUser()) {
            // If not registered, logged out the user from the app
            CommonHelper.resetUserSession(appContext, globalApp, false);

            Toast.makeText(appContext, "Your order has been placed successfully!", Toast.LENGTH_SHORT).show();

            intent = new Intent(appContext, MainActivity.class);
            extras = new Bundle();
            extras.putString("orderPlaced", "success");
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            CommonHelper.resetUserSession(appContext, globalApp, false);
            Toast.makeText(appContext, "Your order has been placed successfully!", Toast.LENGTH_SHORT).show();
            intent = new Intent(appContext, OrderHistoryActivity.class);
            extras = new Bundle();
            extras.putString("orderPlaced", "success");
            intent.putExtras(extras);
            startActivity(intent);
        }
        finish();
    }


    /**
     * Call the API to check if the order is placed or not for the customer.
     */
    private void checkOrderPlaced() {
        // This URL is built but never used; the request below is sent with the bare route from
        // setURL.
        String url = AppPreferences.getViewStoreUrl(appContext)
                + AppConstants.routeCheckOrderStatus + CommonHelper.getApiVersion(appContext);

        showWaitDialog();



        // Set parameters
        HashMap<String, String> params = new HashMap<>();
        // The server identifies the checkout session by the cart session and the email, the same
        // pair that is posted to the payment page.
        params.put("session_data", globalApp.getCartSessionData());
        params.put("email", CommonHelper.getUserEmail(appContext));

        // Check whatever the user order is successfully placed
        NetworkModel networkModel = new NetworkModel(getApplicationContext());
        networkModel.setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeCheckOrderStatus)
                .setMessage("MakePaymentActivity.java - checkCartOrderPlaced - Check whether the order is placed")
                .setHeaderParams(null)
                .setParams(params);

        networkModel.setVolleyCallback(new VolleySingleton.VolleyCallback() {
            @Override
            public void onError(VolleyError error) {
                // The wait dialog opened in checkOrderPlaced is hidden and the user stays on the
                // payment page.
                hideWaitDialog();
                Toast.makeText(appContext, AppConstants.genericErrorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                handleOrderResponse(result);
            }
        });

        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }


    /**
     * Display the general wait dialog with the 'Please wait text'.
     */
    public void showWaitDialog() {
        // Hide existing dialog is required
        hideWaitDialog();

        waitDialog = new MaterialDialog.Builder(MakePaymentActivity.this)
                        .title(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_wait))
                        .content(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_loading))
                        .progress(true, 0)
                        .build();

        // Show dialog
        waitDialog.show();
    }

    /**
     * Hide the wait dialog
     */
    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            // The next showWaitDialog builds a new dialog, so this one is dismissed.
            waitDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the user must confirm cancelling the transaction first.
        showCancelDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the locale
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));

        setContentView(R.layout.activity_make_payment);

        appContext = getApplicationContext();
        globalApp = ((GlobalClass)appContext);

        Bundle extras = getIntent().getExtras();
        // Each extra stays an empty string when it is absent, so it is still posted as an empty
        // form field.
        if(extras != null)
        {
            // Try to fetch the shipping address ID from the previous activity
            if(extras.containsKey(AppConstants.extraShippingAddressId)) {
                    shippingAddressId = extras.getString(AppConstants.extraShippingAddressId);
            }

            if(extras.containsKey(AppConstants.ppShippingsKey))
            {
                shippingParams = extras.getString(AppConstants.ppShippingsKey);
            }

            if(extras.containsKey(AppConstants.extraOrderMessage))
            {
                orderMessage = extras.getString(AppConstants.extraOrderMessage);
            }

        }

        // Without a network the WebView and action bar are never set up, so webView, progressBar
        // and parentView stay null for this instance.
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {

            // Set the action bar
            ActionBar actionBar = getActionBar();
            CommonHelper.setupActionBarTitleWithFallback(actionBar, this,
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_make_payment));



            CommonHelper.applyActionBarColor(appContext, actionBar);

            parentView = (LinearLayout) findViewById(R.id.linearLayoutParentView);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            webView = (WebView) findViewById(R.id.webViewMakePayment);


            // The values are URL encoded, so a "&", "=" or "+" inside them stays in its own field.
            String postData = "id_shipping_address=" + Uri.encode(shippingAddressId) + "&session_data=" + Uri.encode(globalApp.getCartSessionData())
                    +"&email=" + Uri.encode(CommonHelper.getUserEmail(appContext)) + "&order_message=" + Uri.encode(orderMessage)
                    + "&pp_shippings=" + Uri.encode(shippingParams);

            // Cookies must be on, because the store's payment pages keep their session in them
            // across redirects.
            CookieManager.getInstance().setAcceptCookie(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocusFromTouch();
            webView.setWebChromeClient(new WebChromeClient());

            // Compose the dynamic URL
            String appUrl = AppPreferences.getViewStoreUrl(appContext)
                    + AppConstants.appPaymentUrl
                    + CommonHelper.getApiVersion(appContext);

            // The form is posted before the WebViewClient is set below, so onPageStarted may not
            // fire for this first load.
            webView.postUrl(appUrl, postData.getBytes());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideWaitDialog();
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showWaitDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The store signals a finished payment by redirecting to a URL containing
                    // "kbmobileappredirect". This is the only in-page path to the success
                    // navigation, and it skips the server status check. Either way the URL is
                    // handled here, so true keeps the WebView from loading it again.
                    if(url.contains("kbmobileappredirect")){
                        navigateAfterOrder();
                    } else {
                        // Other URLs are loaded into the same WebView, so payment gateways stay
                        // inside the app.
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // No items are added; returning true lets the empty menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int mainItemID = item.getItemId();
        if (mainItemID == android.R.id.home) {
            // The home button asks for the same cancel confirmation as Back, so the payment cannot
            // be abandoned with one tap.
            showCancelDialog();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    @Override
    protected void onResume() {
        // The locale is set again on resume, because another screen may have changed the language
        // while this one was in the background.
        super.onResume();

        // Set the locale
        CommonHelper.setAppLocale(getApplicationContext(),
                AppPreferences.getLanguageCode(getApplicationContext()));
    }

}
