/*
 * Lets the shopper choose a payment method for an order whose shipping address id, total, currency
 * code and symbol arrive as intent extras. On start it sends the cart session data and user email
 * to the payment-methods route and lists the returned methods as radio rows. If that response's
 * status is not success, it forwards straight to MakePaymentActivity. The make-payment button
 * reads the checked row into selectedPaymentCode and selectedPaymentName, which
 * buildPaymentRequestJson and buildPaymentInfoJson read afterwards. PayPal codes then open
 * PaypalPaymentActivity, COD places the order here through the create-order route, and any other
 * code opens MakePaymentActivity. One loadingDialog field is shown before each request and hidden
 * in every callback.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.customs.PaymentMethodAdapter;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.Payment.Main_Payment_methods;
import com.jalberio.prestashopgenericapp.models.Payment.Payment_methods;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references bound only when the device is online, so the fetch and click paths assume
 * onCreate passed the network check.
 */
public class PaymentMethodsActivity extends Activity {

    Context appContext;
    GlobalClass globalApp;
    /**
     * Defaults of empty strings are kept when the matching extra is absent, so the JSON builders
     * still have a value to put.
     */
    String currencyCode = "", currencySymbol = "", addressId = "";
    /**
     * Written by the click handler when a checked row is found. COD reads them through
     * buildPaymentInfoJson, and the other routes read the code through buildPaymentRequestJson.
     */
    String selectedPaymentCode = "", selectedPaymentName = "";
    LinearLayout parentLayout, emptyPaymentLayout, makePaymentLayout;
    TextView paymentMethodLabel, emptyPaymentMethodText;
    public ListView paymentListView;
    Button makePaymentButton;
    /**
     * Starts empty and is replaced by the parsed list on a successful fetch. The click handler
     * does nothing while it is still empty.
     */
    List<Payment_methods> paymentMethods = new ArrayList<Payment_methods>();
    ProgressBar progressBar;
    /**
     * At most one tracked dialog. showLoadingDialog dismisses the previous one before replacing
     * this reference.
     */
    MaterialDialog loadingDialog;
    String totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);
        appContext = getApplicationContext();
        // The cast only succeeds if the application object is a GlobalClass; it supplies cart
        // session, coupon, voucher, shipping and login state used below.
        globalApp = (GlobalClass) appContext;
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitle(actionBar, this);
        CommonHelper.applyActionBarColor(appContext, actionBar);

        //Get data from bundle
        Bundle bundle = this.getIntent().getExtras();
        // Each key is read only if present, so a partial bundle leaves the other fields at their
        // defaults.
        if (bundle != null) {
            if (bundle.containsKey(AppConstants.extraShippingAddressId))
                addressId = bundle.getString(AppConstants.extraShippingAddressId);
            if (bundle.containsKey(AppConstants.extraOrderTotalPrice))
                totalAmount = bundle.getString(AppConstants.extraOrderTotalPrice);
            if (bundle.containsKey(AppConstants.extraCurrencyCode))
                currencyCode = bundle.getString(AppConstants.extraCurrencyCode);
            if (bundle.containsKey(AppConstants.extraCurrencySymbol))
                currencySymbol = bundle.getString(AppConstants.extraCurrencySymbol);
        }

        //Check internet connection access
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            // Offline, no views are bound and no request is sent; the flow continues only through
            // the no-internet screen.
            CommonHelper.openNoInternetActivity(this);
        } else {
            parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParentView);
            emptyPaymentLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyPaymentMethod);
            makePaymentLayout = (LinearLayout) findViewById(R.id.linearLayoutMakePaymentButton);
            paymentMethodLabel = (TextView) findViewById(R.id.textViewPaymentMethod);
            emptyPaymentMethodText = (TextView) findViewById(R.id.textViewEmptyPaymentMethod);
            paymentListView = (ListView) findViewById(R.id.listView);
            makePaymentButton = (Button) findViewById(R.id.buttonMakePayment);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            //Setup language
            paymentMethodLabel.setText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_choose_payment_method));
            emptyPaymentMethodText.setText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_no_payment_method));

            //Add onClick animation
            CommonHelper.animateView(makePaymentButton);

            //Apply default style
            CommonHelper.applyRegularFont(appContext, emptyPaymentMethodText);
            CommonHelper.applyButtonBackgroundDrawable(appContext, makePaymentButton);

            //Click events
            setupMakePaymentButton();

            //Fetch payment methods
            fetchPaymentMethods();

            //if different website, display alternative style
            if (!AppConstants.defaultStoreUrl.equalsIgnoreCase(AppPreferences.getViewStoreUrl(appContext))) {
                makePaymentButton.setBackgroundResource(R.color.dark_gary);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up/home item closes this screen and returns to the previous one.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Parses the payment-methods reply. A non-empty install_module text takes priority and only
     * shows a warning. Otherwise status success fills the list, and any other status skips the
     * chooser. A missing key or bad JSON falls to the catch below.
     */
    private void handlePaymentMethodsResponse(final String response) {
        try {
            //Main response handler
            JSONObject mainObject = new JSONObject(response);
            // getString throws when the key is absent, so the server must always send
            // install_module, even as an empty string.
            String installModuleWarning = mainObject.getString("install_module");
            if (!installModuleWarning.trim().isEmpty()) {
                //Show alert dialog for warning
                CommonHelper.showWarningDialog(PaymentMethodsActivity.this, installModuleWarning.trim());
            } else {
                String status = mainObject.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    //Parse payment methods
                    Gson gson = new Gson();
                    // Gson maps the same raw response again into the model classes. The JSONObject
                    // above is only used for the warning and status checks.
                    Main_Payment_methods mainPaymentMethods = gson.fromJson(response, Main_Payment_methods.class);
                    // Arrays.asList returns a fixed-size view over the parsed array. The click
                    // handler only reads from it by index.
                    paymentMethods = Arrays.asList(mainPaymentMethods.getPayment_methods());

                    //Setup list items
                    PaymentMethodAdapter adapter = new PaymentMethodAdapter(appContext, R.layout.list_checkout_radiobutton_row, paymentMethods);
                    paymentListView.setAdapter(adapter);
                    // The empty-state layout is hidden only once an adapter is set. The error
                    // paths make it visible again.
                    emptyPaymentLayout.setVisibility(View.GONE);
                } else {
                    //If no payment methods, go to the make payment screen
                    Intent mainIntent = new Intent(this, MakePaymentActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.ppShippingsKey, buildProductShippingsJson());
                    bundle.putString(AppConstants.extraShippingAddressId, addressId);
                    bundle.putString(AppConstants.extraPaymentRequestDetails, buildPaymentRequestJson());
                    mainIntent.putExtras(bundle);
                    startActivity(mainIntent);
                    finish();
                }
            }
        } catch (Exception e) {
            // Any parse or view error leaves the list as it was and shows the no-payment-method
            // message.
            emptyPaymentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the create-order reply sent after a COD choice. Success moves on to the order-placed
     * screens, and every other outcome closes this screen with a generic error toast.
     */
    private void handleCartOrderResponse(final String response) {
        try {
            //Main response handler
            JSONObject mainObject = new JSONObject(response);
            String installModuleWarning = mainObject.getString("install_module");
            if (!installModuleWarning.trim().isEmpty()) {
                //Show alert dialog for warning
                CommonHelper.showWarningDialog(this, installModuleWarning.trim());
            } else {
                String status = mainObject.getString("status");
                // message is read with getString, so the reply must contain it or the catch path
                // runs even when status is success.
                String message = mainObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    navigateAfterOrderPlaced();
                } else {
                    // Both failure and unknown statuses close the screen with the same toast.
                    if (status.equalsIgnoreCase("failure")) {
                        finish();
                        Toast.makeText(appContext, CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                        Toast.makeText(appContext, CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors close the screen, toast, and log the exception message with the user's
            // email.
            finish();
            Toast.makeText(appContext, CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "MakePaymentActivity", "checkCartOrderPlaced", e.getMessage());
        }
    }

    private void setupMakePaymentButton() {
        makePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is only allowed for the default store; other stores get the toast at the
                // end of this handler.
                if (AppConstants.defaultStoreUrl.equalsIgnoreCase(AppPreferences.getViewStoreUrl(appContext))) {
                    if (paymentMethods.size() != 0) {
                        //getting selected radio button
                        int index = -1;
                        boolean isSelected = false;
                        // Only the ListView's child views, the rows currently on screen, are
                        // scanned for a checked radio button.
                        if (paymentListView.getChildCount() > 0)
                            for (index = 0; index < paymentListView.getChildCount(); index++) {
                                RadioButton radioButton = (RadioButton) paymentListView.getChildAt(index).findViewById(R.id.radioButton);
                                if (radioButton.isChecked()) {
                                    isSelected = true;
                                    TextView nameTextView = (TextView) paymentListView.getChildAt(index).findViewById(R.id.textBoxValue);
                                    selectedPaymentCode = nameTextView.getText().toString();
                                    // The row's position in the list, which may be scrolled
                                    index += paymentListView.getFirstVisiblePosition();
                                    selectedPaymentName = paymentMethods.get(index).getPayment_method_name();
                                    break;
                                }
                            }
                        else
                            Toast.makeText(appContext, R.string.app_text_no_payment_currently, Toast.LENGTH_SHORT).show();

                        //proceed to next activity
                        if (isSelected && (selectedPaymentCode.equalsIgnoreCase("PP")||selectedPaymentCode.equalsIgnoreCase("payPal"))) {
                            Intent paymentIntent = new Intent(appContext, PaypalPaymentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.extraOrderTotalPrice, totalAmount);
                            bundle.putString(AppConstants.extraCurrencyCode, currencyCode);
                            bundle.putString(AppConstants.extraCurrencySymbol, currencySymbol);
                            // The client id comes from the chosen method's configurations object,
                            // looked up with the adjusted list index.
                            bundle.putString(AppConstants.extraClientId, paymentMethods.get(index).getConfigurations().getClient_id());
                            bundle.putString(AppConstants.extraPaymentRequestDetails, buildPaymentRequestJson());
                            paymentIntent.putExtras(bundle);
                            startActivity(paymentIntent);

                        } else if (isSelected && (selectedPaymentCode.equalsIgnoreCase("COD")||selectedPaymentCode.equalsIgnoreCase("COD")))
                        {
                            // COD has no external payment step, so the order is created directly
                            // from this screen.
                            confirmPayment();
                        }else if (isSelected)
                        {
                            // Any other selected code goes to MakePaymentActivity with the
                            // shipping list, address, currency symbol, client id and request JSON.
                            Intent paymentIntent = new Intent(appContext, MakePaymentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.ppShippingsKey, buildProductShippingsJson());
                            bundle.putString(AppConstants.extraShippingAddressId, addressId);
                            bundle.putString(AppConstants.extraCurrencySymbol, currencySymbol);
                            bundle.putString(AppConstants.extraClientId, paymentMethods.get(index).getConfigurations().getClient_id());
                            bundle.putString(AppConstants.extraPaymentRequestDetails, buildPaymentRequestJson());
                            paymentIntent.putExtras(bundle);
                            startActivity(paymentIntent);
                        } else {
                            // Reached when rows exist but none is checked; the toast repeats the
                            // choose-a-method prompt.
                            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_choose_payment_method), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_no_make_payment), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the order request sent to later screens. The same addressId fills both shipping and
     * billing, user_type is always "registered", and payment_method_code is whatever
     * selectedPaymentCode holds when this runs.
     */
    private String buildPaymentRequestJson() {
        String result = "";
        JSONObject paymentRequestObject = new JSONObject();
        try {
            paymentRequestObject.put("email", CommonHelper.getUserEmail(appContext));
            paymentRequestObject.put("user_type", "registered");
            paymentRequestObject.put("cart_data", globalApp.getCartSessionData());
            paymentRequestObject.put("coupon", globalApp.getCoupon());
            paymentRequestObject.put("voucher", globalApp.getVoucher());
            paymentRequestObject.put("shipping_address_id", addressId);
            paymentRequestObject.put("billing_address_id", addressId);
            paymentRequestObject.put("shipping_method_code", globalApp.getShippingMethodCode());
            paymentRequestObject.put("payment_method_code", selectedPaymentCode);
            result = paymentRequestObject.toString();
        } catch (JSONException e) {
            // On a JSON error the method shows the message and returns the empty result string
            // instead of partial JSON.
            Toast.makeText(appContext, "Shipping Address JSON Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the cart session data and email to the payment-methods route. Both callbacks dismiss
     * the loading dialog before doing anything else.
     */
    private void fetchPaymentMethods() {
        //Show loading progress dialog
        showLoadingDialog();

        //Prepare request parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_data", globalApp.getCartSessionData());
        params.put("email", CommonHelper.getUserEmail(appContext));

        //Payment methods endpoint
        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetMobilePaymentMethods)
                .setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Fetching product details")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The dialog is hidden first so any warning dialog or navigation from the
                        // handler is not covered by it.
                        hideLoadingDialog();
                        handlePaymentMethodsResponse(result);
                    }
                    @Override
                    public void onError(VolleyError error) {
                        hideLoadingDialog();
                        // A network error shows the same empty state as a parse failure, with no
                        // retry.
                        emptyPaymentLayout.setVisibility(View.VISIBLE);
                    }
                });
        //Send request and process internally
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Turns the app's product-to-shipping map into a JSON array. For example, {"12":"3"} becomes
     * [{"product_id":"12","shipping_id":"3"}]. A null map gives "[]".
     */
    private String buildProductShippingsJson() {
        HashMap<String, String> shippings= globalApp.getShippingParams();
        JSONArray jArray = new JSONArray();
        if (shippings != null && shippings.size() >= 0) {
            for (Map.Entry<String, String> entry : shippings.entrySet()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("product_id",entry.getKey());
                    object.put("shipping_id",entry.getValue());
                    jArray.put(object);
                } catch (JSONException e) {
                    // A failed put discards entries already added and returns an empty array
                    // string.
                    return new JSONArray().toString();
                }
            }
            return jArray.toString();
        } else {
            return new JSONArray().toString();
        }
    }

    /**
     * Creates the order for a COD choice. The request carries the email, cart session data and a
     * payment_info JSON, and its reply goes to handleCartOrderResponse.
     */
    private void confirmPayment() {
        //Show loading progress dialog
        showLoadingDialog();

        //Payment confirmation
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", CommonHelper.getUserEmail(appContext));
        params.put("session_data", globalApp.getCartSessionData());
        params.put("payment_info", buildPaymentInfoJson());

        //Create order endpoint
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
                        //Hide loading progress dialog
                        hideLoadingDialog();
                        handleCartOrderResponse(result);

                    }
                    @Override
                    public void onError(VolleyError error) {
                        hideLoadingDialog();
                        // On a network error the screen stays open after the toast, so the button
                        // can be pressed again.
                        Toast.makeText(getApplicationContext(), getString(R.string.app_text_payment_failed_contact_support), Toast.LENGTH_LONG).show();
                    }
                });
        //Send request and process internally
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Payment details for the create-order call. transaction_id is empty and status is fixed at
     * "approved". amount drops the currency symbol: total "$25.00" with symbol "$" gives "25.00".
     */
    private String buildPaymentInfoJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("payment_method_name",selectedPaymentName);
            object.put("payment_method_code",selectedPaymentCode);
            object.put("transaction_id","");
            object.put("amount",totalAmount.replace(currencySymbol,""));
            object.put("status","approved");
        }catch (Exception e){}
        return object.toString();
    }

    private void navigateAfterOrderPlaced(){
        // A guest who is not logged in goes to MainActivity; everyone else goes to
        // OrderHistoryActivity. Both branches reset the session and show the same toast first.
        if (!globalApp.isLoggedIn() && globalApp.isGuestUser()) {
            //Reset user session
            CommonHelper.resetUserSession(appContext, globalApp, false);
            //Display message and navigate to dashboard activity
            Toast.makeText(appContext, R.string.app_text_msg_order_placed_email, Toast.LENGTH_SHORT).show();
            Intent mainActivity = new Intent(appContext, MainActivity.class);
            Bundle bundle = new Bundle();
            // Both destinations receive the same "orderPlaced" extra with the value "success".
            bundle.putString("orderPlaced", "success");
            mainActivity.putExtras(bundle);
            startActivity(mainActivity);
        }else{
            //Reset user session
            CommonHelper.resetUserSession(appContext, globalApp, false);
            //Display message and navigate to order activity
            Toast.makeText(appContext, R.string.app_text_msg_order_placed_email, Toast.LENGTH_SHORT).show();
            Intent orderHistoryActivity = new Intent(appContext, OrderHistoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderPlaced", "success");
            orderHistoryActivity.putExtras(bundle);
            startActivity(orderHistoryActivity);
        }
        //The order is placed: the payment methods are not shown again
        finish();
    }


    //region Loading dialog

    public void showLoadingDialog() {
        //Hide loading if showing
        hideLoadingDialog();
        //Prepare and show loading progress dialog
        loadingDialog = new MaterialDialog.Builder(this)
                .title(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_wait))
                .content(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_loading))
                .progress(true, 0)
                .build();
        // Because hideLoadingDialog runs first, an older visible dialog is dismissed before this
        // field is overwritten, so no spinner is left without a reference.
        loadingDialog.show();
    }

    /**
     * Safe to call repeatedly or before any dialog exists, since it only dismisses a non-null
     * dialog that is still showing.
     */
    public void hideLoadingDialog() {
        //Hide loading dialog if not null and showing
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //endregion

}
