/*
 * Builds the order review from one checkout request, then records the chosen shipping method
 * before opening the payment step. onCreate binds the views and calls loadTotalDetails with an
 * empty request type. On that first success handleCheckoutResponse adds the address, product and
 * shipping method fragments once, and on every success it swaps in a fresh totals fragment. Later
 * calls with a request type resend the per-product choices held in GlobalClass and the method
 * found by selectedShippingMethod, and only the totals change. The proceed button reads the same
 * selection, sends it through setShippingMethod, and on success passes the address id, the new
 * total and the currency to PaymentMethodsActivity.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.SettingEntry;
import com.jalberio.prestashopgenericapp.classes.ShippingListAdapter;
import com.jalberio.prestashopgenericapp.fragments.AddressFragment;
import com.jalberio.prestashopgenericapp.fragments.CartProductFragment;
import com.jalberio.prestashopgenericapp.fragments.CartTotalAmountFragment;
import com.jalberio.prestashopgenericapp.fragments.CheckoutShippingFragment;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.cart.Products;
import com.jalberio.prestashopgenericapp.models.cart.Total;
import com.jalberio.prestashopgenericapp.models.checkout.Main_Checkout;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order review before payment: the shipping and billing address, the cart lines, a shipping option
 * per product, the order's shipping methods and the totals. Continuing stores the chosen shipping
 * method with the store and opens PaymentMethodsActivity.
 */
public class ReviewCheckoutActivity extends FragmentActivity {

    /**
     * The application context, kept so that toasts, strings and requests do not hold this
     * activity.
     */
    private Context appContext;
    /**
     * The same application object cast to GlobalClass. It holds the cart session, the per-product
     * shipping choices and the accepted shipping method used by the other screens.
     */
    GlobalClass globalApp;

    /**
     * These views are bound in onCreate only when the network is available. The request and reply
     * handlers below use them without null checks.
     */
    ScrollView contentScrollView;
    ProgressBar progressBar;
    LinearLayout shippingAddressContainer, billingAddressContainer, orderSummaryContainer,
            shippingMethodContainer, paymentSummaryContainer;
    ListView productShippingList;
    Button proceedButton;

    // The address the address step handed over; "" lets the store use the customer's default
    String shippingAddressId = "";
    /**
     * These are filled from each successful checkout reply and handed to PaymentMethodsActivity.
     * orderTotal is replaced by the shipping method reply's total before that hand-off.
     */
    String orderTotal = "", currencyCode = "", currencySymbol = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_checkout);

        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this,
                CommonHelper.getLocalizedString(appContext, R.string.app_text_review_order));
        CommonHelper.applyActionBarColor(appContext, actionBar);

        // Without the extra, shippingAddressId keeps its initial "".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AppConstants.extraShippingAddressId)) {
                shippingAddressId = extras.getString(AppConstants.extraShippingAddressId);
            }
        }

        // When offline, no view is bound and no request is sent; the no-internet screen opens
        // instead.
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            contentScrollView = (ScrollView) findViewById(R.id.scrollViewReviewCheckout);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            shippingAddressContainer = (LinearLayout) findViewById(R.id.linearLayoutShippingAddressFragment);
            billingAddressContainer = (LinearLayout) findViewById(R.id.linearLayoutBillingAddressFragment);
            orderSummaryContainer = (LinearLayout) findViewById(R.id.linearLayoutOrderSummaryFragment);
            shippingMethodContainer = (LinearLayout) findViewById(R.id.linearLayoutShippingMethodFragment);
            paymentSummaryContainer = (LinearLayout) findViewById(R.id.linearLayoutPaymentSummaryFragment);
            productShippingList = (ListView) findViewById(R.id.listViewProductShipping);
            proceedButton = (Button) findViewById(R.id.buttonProceedToPayment);

            // Each section heading gets its localized text and the regular font.
            setTitleText(R.id.textViewShippingDetails, R.string.app_text_shipping_address);
            setTitleText(R.id.textViewBillingDetails, R.string.app_text_billing_address);
            setTitleText(R.id.textViewOrderSummary, R.string.app_text_order_summary);
            setTitleText(R.id.textViewProductShippingTitle, R.string.app_text_product_shipping);
            setTitleText(R.id.textViewShippingMethodTitle, R.string.app_text_shipping_method);
            setTitleText(R.id.textViewPaymentSummary, R.string.app_text_payment_summary);
            proceedButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_proceed_to_payment));
            CommonHelper.animateView(proceedButton);
            CommonHelper.applyButtonBackgroundDrawable(appContext, proceedButton);
            setupProceedButton();

            // The per-product choices start from the store's reply, not from an earlier checkout
            globalApp.setShippingParams(new HashMap<String, String>());
            // An empty request type makes the reply draw the whole page. At this point the
            // shipping map was just emptied and no ShippingMethods fragment exists, so the request
            // carries "[]" and an empty shipping_method.
            loadTotalDetails("");
        }
    }

    private void setTitleText(int viewId, int stringId) {
        TextView title = (TextView) findViewById(viewId);
        title.setText(CommonHelper.getLocalizedString(appContext, stringId));
        CommonHelper.applyRegularFont(appContext, title);
    }

    /**
     * Asks the store for the checkout of the current cart. The first load ("" request type) draws
     * the whole page; any other request type (e.g. "pp_shipping_method" after a product's shipping
     * option was picked) sends the per-product choices and the order's shipping method, and redraws
     * only the totals.
     */
    public void loadTotalDetails(final String requestType) {
        // On success the spinner stays until the totals fragment calls showCheckoutContent. Only
        // the error paths hide it inside this class.
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("session_data", globalApp.getCartSessionData());
        params.put("email", CommonHelper.getUserEmail(appContext));
        // After the first reply this is the id the store reported, which showCheckoutDetails
        // stores.
        params.put("id_shipping_address", shippingAddressId);
        params.put("request_type", requestType);
        params.put(AppConstants.ppShippingsKey, buildShippingsJson());
        // This is the method currently selected in the shipping fragment, or "" while that
        // fragment is not there yet.
        params.put("shipping_method", selectedShippingMethod());

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeCheckout)
                .setMessage("ReviewCheckoutActivity.java - loadTotalDetails - Fetch the checkout details")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A non-empty request type means a totals-only redraw, so the address,
                        // product and shipping fragments are not added a second time.
                        handleCheckoutResponse(result, !requestType.isEmpty());
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    /** The per-product shipping choices as [{"product_id", "shipping_id"}]. */
    private String buildShippingsJson() {
        JSONArray shippings = new JSONArray();
        try {
            // Each map entry becomes one object. For example, the map {"12" -> "3"} gives
            // [{"product_id":"12","shipping_id":"3"}], and an empty map gives [].
            for (Map.Entry<String, String> entry : globalApp.getShippingParams().entrySet()) {
                JSONObject item = new JSONObject();
                item.put("product_id", entry.getKey());
                item.put("shipping_id", entry.getValue());
                shippings.put(item);
            }
        } catch (Exception e) {
            // If building fails partway, an empty array is sent rather than a partial one.
            return new JSONArray().toString();
        }
        return shippings.toString();
    }

    private void handleCheckoutResponse(String result, boolean totalsOnly) {
        try {
            JSONObject json = new JSONObject(result);
            // A non-empty install_module text is shown as a warning and the rest of the reply is
            // ignored. getString throws when a key is absent, and that case ends in the catch
            // below.
            String installModule = json.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
            } else {
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // The whole reply is parsed a second time with Gson into the typed checkout
                    // model.
                    Main_Checkout checkout = new Gson().fromJson(result, Main_Checkout.class);
                    orderTotal = checkout.getOrder_total();
                    currencyCode = checkout.getCurrency_code();
                    currencySymbol = checkout.getCurrency_symbol();
                    if (!totalsOnly) {
                        showCheckoutDetails(checkout);
                    }
                    // showCheckoutContent is called by the totals fragment once they are drawn
                    showPaymentSummary(checkout);
                } else {
                    // A "failure" status shows the store's own message, and any other status shows
                    // the generic one. In both cases the screen closes because there is nothing to
                    // review.
                    Toast.makeText(appContext, status.equalsIgnoreCase("failure") ? message
                            : CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ReviewCheckoutActivity", "loadTotalDetails", e.getMessage());
        }
    }

    private void showCheckoutDetails(Main_Checkout checkout) {
        // Later loads and the payment step use the address the store actually chose. This matters
        // when the first request sent "".
        shippingAddressId = checkout.getShipping_address().getId_shipping_address();
        // All these fragments go into one transaction. The commit runs later, so
        // selectedShippingMethod can find ShippingMethods only after the transaction has executed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(shippingAddressContainer.getId(), addressFragment(checkout.getShipping_address()), "ShippingAddress");
        transaction.add(billingAddressContainer.getId(), addressFragment(checkout.getBilling_address()), "BillingAddress");

        // One product fragment is added per cart line, all under the same tag. Only the
        // ShippingMethods tag is looked up in this class.
        for (Products product : checkout.getProducts()) {
            CartProductFragment productFragment = new CartProductFragment();
            Bundle args = new Bundle();
            args.putString("activityNameForClickEvent", "com.jalberio.prestashopgenericapp.ReviewCheckoutActivity");
            args.putString("fragmentActivity", "Review Checkout");
            args.putSerializable("productInfo", product);
            productFragment.setArguments(args);
            transaction.add(orderSummaryContainer.getId(), productFragment, "OrderSummary");
        }

        // The shipping fragment receives the store's message, the availability flag, the default
        // method code and the method list.
        CheckoutShippingFragment shippingFragment = new CheckoutShippingFragment();
        Bundle shippingArgs = new Bundle();
        shippingArgs.putString("shippingMessage", checkout.getShipping_message());
        shippingArgs.putString("shippingAvailable", checkout.getShipping_available());
        shippingArgs.putString("defaultShipping", checkout.getDefault_shipping());
        shippingArgs.putSerializable("shippingMethods", checkout.getShipping_methods());
        shippingFragment.setArguments(shippingArgs);
        transaction.add(shippingMethodContainer.getId(), shippingFragment, "ShippingMethods");
        transaction.commit();

        // The per-product options come from their own array in the reply and fill a list view, not
        // fragments.
        ShippingListAdapter adapter = new ShippingListAdapter(this, R.layout.list_product_shipping_row,
                new ArrayList<>(Arrays.asList(checkout.getPer_products_shipping())));
        productShippingList.setAdapter(adapter);
        // The list height is set by CheckoutShippingFragment's static helper after the adapter is
        // attached.
        CheckoutShippingFragment.setListViewHeightToContent(productShippingList);
    }

    /**
     * Builds one address card; shipping and billing use the same arguments with a different
     * address.
     */
    private AddressFragment addressFragment(Shipping_address address) {
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putString("fragmentActivity", "Order History");
        args.putSerializable("shippingAddress", address);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every successful reply, first or totals-only.
     */
    private void showPaymentSummary(Main_Checkout checkout) {
        CartTotalAmountFragment fragment = new CartTotalAmountFragment();
        Bundle args = new Bundle();
        args.putString("activityNameForClickEvent", "com.jalberio.prestashopgenericapp.ReviewCheckoutActivity");
        args.putSerializable("attributesHashMap", new ArrayList<Total>(Arrays.asList(checkout.getTotal())));
        args.putSerializable("discountsHashMap", checkout.getVouchers());
        fragment.setArguments(args);
        // replace rather than add, so the container holds a single totals fragment however many
        // replies arrive.
        getSupportFragmentManager().beginTransaction()
                .replace(paymentSummaryContainer.getId(), fragment, "PaymentSummary")
                .commit();
    }

    /** Reveals the page once the totals are drawn. */
    public void showCheckoutContent() {
        // Public so the totals fragment can reveal the page after it has drawn.
        contentScrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void setupProceedButton() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shippingMethodCode = selectedShippingMethod();
                // Nothing is sent until a method is selected. An empty code only shows a prompt.
                if (shippingMethodCode.isEmpty()) {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_choose_shipping_method), Toast.LENGTH_SHORT).show();
                } else {
                    setShippingMethod(shippingMethodCode);
                }
            }
        });
    }

    /** The code of the shipping method checked in CheckoutShippingFragment, or "". */
    private String selectedShippingMethod() {
        // The fragment is null until showCheckoutDetails' transaction has run, and its list or
        // adapter may not exist yet. Each of those cases returns "".
        CheckoutShippingFragment fragment = (CheckoutShippingFragment) getSupportFragmentManager().findFragmentByTag("ShippingMethods");
        if (fragment != null && fragment.listView != null && fragment.listView.getAdapter() != null) {
            ListAdapter adapter = fragment.listView.getAdapter();
            // Returns the value of the first entry whose isEnabled() is true. For example, entries
            // A(false), B(true), C(true) give B's value.
            for (int i = 0; i < adapter.getCount(); i++) {
                SettingEntry entry = (SettingEntry) adapter.getItem(i);
                if (entry.isEnabled()) {
                    return entry.getValue();
                }
            }
        }
        return "";
    }

    private void setShippingMethod(final String shippingMethodCode) {
        progressBar.setVisibility(View.VISIBLE);

        // This request carries only the session, the e-mail and the method code.
        HashMap<String, String> params = new HashMap<>();
        params.put("session_data", globalApp.getCartSessionData());
        params.put("email", CommonHelper.getUserEmail(appContext));
        params.put("shipping_method", shippingMethodCode);

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeSetShippingMethod)
                .setMessage("ReviewCheckoutActivity.java - setShippingMethod - Set the order's shipping method")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleShippingMethodResponse(result, shippingMethodCode);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    private void handleShippingMethodResponse(String result, String shippingMethodCode) {
        // The spinner is hidden at once here, because this reply either leaves for payment or
        // shows a message.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(result);
            String installModule = json.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
            } else {
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // The total with the chosen method's shipping cost
                    orderTotal = json.getString("order_total");
                    globalApp.setShippingMethodCode(shippingMethodCode);
                    Intent intent = new Intent(this, PaymentMethodsActivity.class);
                    Bundle bundle = new Bundle();
                    // The address id and currency values are those from the last checkout reply.
                    bundle.putString(AppConstants.extraShippingAddressId, shippingAddressId);
                    bundle.putString(AppConstants.extraOrderTotalPrice, orderTotal);
                    bundle.putString(AppConstants.extraCurrencyCode, currencyCode);
                    bundle.putString(AppConstants.extraCurrencySymbol, currencySymbol);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Unlike a failed checkout load, the screen stays open so another method can
                    // be chosen.
                    Toast.makeText(appContext, status.equalsIgnoreCase("failure") ? message
                            : CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ReviewCheckoutActivity", "setShippingMethod", e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved language is applied again on each resume, so localized lookups made afterwards
        // follow it.
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
