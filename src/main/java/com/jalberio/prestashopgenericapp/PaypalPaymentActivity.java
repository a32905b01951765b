/*
 * Runs a PayPal SDK payment for the checkout total and, once PayPal returns a transaction id, asks
 * the store to create the order. onCreate reads the amount, currency, client id and payment method
 * code from extras and starts PaymentActivity for a result; onActivityResult either calls
 * confirmPayment or closes with a message. confirmPayment posts the user's email, the cart session
 * data held by GlobalClass and the JSON from buildPaymentInfoJson; handleCartOrderResponse then
 * hands a success to navigateAfterOrderPlaced or shows the support message, closing the screen
 * except when the store returns an install_module warning.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Takes the order's payment on PayPal's payment screen; an approved payment is then confirmed
 * with the store, which creates the order. An unpaid or cancelled payment creates no order.
 */
public class PaypalPaymentActivity extends Activity {

    /**
     * Matched in onActivityResult to recognise the result of PayPal's screen.
     */
    private static final int REQUEST_PAYPAL_PAYMENT = 1;

    Context appContext;
    GlobalClass globalApp;
    ProgressBar progressBar;
    /**
     * Defaults of "" keep the replace calls and extras working when an extra is missing; an empty
     * symbol leaves the amount unchanged.
     */
    String totalAmount = "", currencyCode = "", currencySymbol = "", clientId = "";
    /**
     * Stays "PP" when the payment request details are missing or lack "payment_method_code".
     */
    String paymentMethodCode = "PP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_payment);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitle(actionBar, this);
        CommonHelper.applyActionBarColor(appContext, actionBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(AppConstants.extraOrderTotalPrice))
                totalAmount = bundle.getString(AppConstants.extraOrderTotalPrice);
            if (bundle.containsKey(AppConstants.extraCurrencyCode))
                currencyCode = bundle.getString(AppConstants.extraCurrencyCode);
            if (bundle.containsKey(AppConstants.extraCurrencySymbol))
                currencySymbol = bundle.getString(AppConstants.extraCurrencySymbol);
            if (bundle.containsKey(AppConstants.extraClientId))
                clientId = bundle.getString(AppConstants.extraClientId);
            try {
                // A missing extra makes the JSONObject constructor throw, which the catch absorbs
                // just like a parse error.
                paymentMethodCode = new JSONObject(bundle.getString(AppConstants.extraPaymentRequestDetails)).getString("payment_method_code");
            } catch (Exception e) {
                // Keep "PP"
            }
        }

        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            Intent paymentIntent = new Intent(this, PaymentActivity.class);
            paymentIntent.putExtra(PaymentActivity.EXTRA_CLIENT_ID, clientId);
            // The symbol is stripped from the amount, e.g. "$12.50" with symbol "$" becomes
            // "12.50"; buildPaymentInfoJson sends the same value.
            paymentIntent.putExtra(PaymentActivity.EXTRA_AMOUNT, totalAmount.replace(currencySymbol, ""));
            paymentIntent.putExtra(PaymentActivity.EXTRA_CURRENCY_CODE, currencyCode);
            startActivityForResult(paymentIntent, REQUEST_PAYPAL_PAYMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAYPAL_PAYMENT) {
            // data is null when PaymentActivity returns no intent, so it is checked before reading
            // the id.
            String transactionId = data == null ? null : data.getStringExtra(PaymentActivity.EXTRA_TRANSACTION_ID);
            // The order is confirmed only with RESULT_OK and a non-empty transaction id; anything
            // else shows the "not completed" message and closes without contacting the store.
            if (resultCode == RESULT_OK && transactionId != null && !transactionId.isEmpty()) {
                confirmPayment(transactionId);
            } else {
                Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_payment_not_completed), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void confirmPayment(String transactionId) {
        // Visible until either callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", CommonHelper.getUserEmail(appContext));
        // The cart session data comes from the application-wide GlobalClass and ties the order to
        // the current cart.
        params.put("session_data", globalApp.getCartSessionData());
        params.put("payment_info", buildPaymentInfoJson(transactionId));

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeCreateOrder)
                .setMessage("PayPalPaymentActivity.java - paymentConfirmation - getting payment confirmation")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        progressBar.setVisibility(View.GONE);
                        handleCartOrderResponse(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network failure after approval closes the screen with the support
                        // message.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getString(R.string.app_text_payment_failed_contact_support), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    private String buildPaymentInfoJson(String transactionId) {
        JSONObject object = new JSONObject();
        try {
            object.put("payment_method_name", "PayPal");
            object.put("payment_method_code", paymentMethodCode);
            object.put("transaction_id", transactionId);
            object.put("amount", totalAmount.replace(currencySymbol, ""));
            // The status is always "approved", since this is only reached after PayPal returned
            // RESULT_OK with a transaction id.
            object.put("status", "approved");
        } catch (Exception e) {
        }
        return object.toString();
    }

    /**
     * An install_module warning leaves the screen open for the dialog; success and any other
     * status close it, and a parse error or missing key closes it with the generic toast and a log
     * entry.
     */
    private void handleCartOrderResponse(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            String installModuleWarning = mainObject.getString("install_module");
            if (!installModuleWarning.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModuleWarning.trim());
            } else {
                String status = mainObject.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    navigateAfterOrderPlaced();
                } else {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_payment_failed_contact_support), Toast.LENGTH_LONG).show();
                }
                finish();
            }
        } catch (Exception e) {
            finish();
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "PaypalPaymentActivity", "paymentConfirmation", e.getMessage());
        }
    }

    /**
     * The destination is chosen before resetUserSession runs, so it reflects the login state at
     * the moment of the order; the "orderPlaced" extra is then passed to that screen.
     */
    private void navigateAfterOrderPlaced() {
        // Guests go home, customers to their account page with the new order
        Intent intent = new Intent(appContext, !globalApp.isLoggedIn() && globalApp.isGuestUser()
                ? MainActivity.class : OrderHistoryActivity.class);
        CommonHelper.resetUserSession(appContext, globalApp, false);
        Toast.makeText(appContext, R.string.app_text_msg_order_placed_email, Toast.LENGTH_SHORT).show();
        Bundle bundle = new Bundle();
        bundle.putString("orderPlaced", "success");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Reapplies the saved language each time the screen resumes.
        super.onResume();
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
