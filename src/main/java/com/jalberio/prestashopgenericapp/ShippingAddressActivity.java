/*
 * Shows the signed-in customer's saved addresses, shipping or billing, with one AddressFragment
 * for each, and offers a button to add a new one. onCreate checks the network, binds the views and
 * hides the content behind the progress bar. It then reads the address type from the intent extras
 * and calls fetchShippingAddresses. That call posts the user's email through VolleySingleton, and
 * a successful reply goes to handleAddressesResponse, which either shows the install_module
 * warning or hands the JSON to parseAddressResponse to build the fragments. addressType is state
 * shared by all these steps, so it is settled in onCreate before the request is sent.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.fragments.AddressFragment;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.shipping_address.Main_Shipping_Address;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.jalberio.prestashopgenericapp.network.VolleySingleton.VolleyCallback;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressActivity extends FragmentActivity {

    /**
     * Application context, set in onCreate. It is used for toasts, preferences, logging and the
     * intents that open AddNewShippingAddress.
     */
    private Context context;
    private GlobalClass globalClass;
    /**
     * Stays empty until a parse finds an address. It then holds the same "ShippingAddress_<id>"
     * tag the fragments are added under, so it can be passed to findFragmentByTag.
     */
    public String selectedAddressTag = "";
    ProgressBar progressBar;
    ImageButton addAddressButton;
    LinearLayout shippingFragmentContainer;
    LinearLayout addAddressFragmentContainer;
    LinearLayout addAddressButtonContainer;
    TextView shippingHint;
    ScrollView scrollView;
    public String logTag = "ShippingAddressActivity";
    /**
     * Defaults to "shipping" and changes only when onCreate finds the billing key.
     * addAddressFragment and parseAddressResponse treat any value other than "shipping" as
     * billing, while the add button treats any value other than "billing" as shipping; the two
     * values onCreate sets give the same result either way.
     */
    public String addressType = "shipping";

    /**
     * Adds one AddressFragment for the given address, tagged "ShippingAddress_" plus its id, so id
     * 7 gives "ShippingAddress_7". Both address types use this same tag prefix.
     */
    private void addAddressFragment(Shipping_address shippingAddress) {

        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment fragment = new AddressFragment();
        // A fragment restored under the same tag, as after a rotation, gives way to the new one
        android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentByTag("ShippingAddress_" + shippingAddress.getId_shipping_address());
        if (restored != null) {
            fragmentTransaction.remove(restored);
        }

        Bundle bundle = new Bundle();

        // The two branches differ only in the label and the argument key ("shippingAddress" or
        // "billingAddress"); the same Shipping_address object is passed in both.
        if (addressType.equalsIgnoreCase("shipping")) {
            bundle.putSerializable("fragmentActivity", "Shipping Address");
            bundle.putSerializable("shippingAddress", shippingAddress);
            fragment.setArguments(bundle);
            // Each call appends to shippingFragmentContainer, so the on-screen order follows the
            // order of the response array.
            fragmentTransaction.add(shippingFragmentContainer.getId(), fragment, "ShippingAddress_" + shippingAddress.getId_shipping_address());
        } else {
            bundle.putSerializable("fragmentActivity", "Billing Address");
            bundle.putSerializable("billingAddress", shippingAddress);
            fragment.setArguments(bundle);
            fragmentTransaction.add(shippingFragmentContainer.getId(), fragment, "ShippingAddress_" + shippingAddress.getId_shipping_address());
        }

        // Each address gets its own transaction; commit schedules it rather than running it at
        // once.
        fragmentTransaction.commit();

    }


    /**
     * The text is parsed once as a JSONObject, so malformed JSON raises the JSONException caught
     * below, and then mapped by Gson into Main_Shipping_Address. Any other exception propagates to
     * the catch in handleAddressesResponse.
     */
    private void parseAddressResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            Gson gson = new Gson();
            Main_Shipping_Address main_shipping_address = gson.fromJson(jsonObject.toString(), Main_Shipping_Address.class);
            // With one or more addresses, every address gets a fragment. With none, the user is
            // sent straight to AddNewShippingAddress instead.
            if (main_shipping_address.getShipping_address().length >= 1) {

                Shipping_address shippingAddressArray[] = main_shipping_address.getShipping_address();
                // Only the first address sets the tag, so addresses with ids 12 and 15 leave
                // selectedAddressTag as "ShippingAddress_12".
                int index = 0;
                for (Shipping_address shippingAddress : shippingAddressArray) {
                    addAddressFragment(shippingAddress);
                    // set first address by default as selected
                    if (index == 0) {
                        selectedAddressTag = "ShippingAddress_" + shippingAddress.getId_shipping_address();
                    }
                    index++;
                }

            } else {

                Intent intent = new Intent(context, AddNewShippingAddress.class);
                Bundle bundle = new Bundle();
                // Only the one type key that matches addressType goes into the extras, and unlike
                // the add button this path sets no "fragmentActivity" entry.
                if (addressType.equalsIgnoreCase("shipping")) {
                    bundle.putString(AppConstants.shippingAddressType, "shipping");
                } else {
                    bundle.putString(AppConstants.billingAddressType, "billing");
                }
                intent.putExtras(bundle);
                startActivity(intent);

            }


        } catch (JSONException e) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "ShippingAddressActivity", "parseResult", e.getMessage());
        }
    }

    /**
     * Called after every successful parse; setting the listener again replaces the earlier one
     * rather than adding a second.
     */
    private void setAddButtonListener() {
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //open new activity for creating address
                Intent intent = new Intent(context, AddNewShippingAddress.class);
                Bundle bundle = new Bundle();
                bundle.putString("fragmentActivity", "");
                if (addressType.equalsIgnoreCase("billing")) {
                    bundle.putString(AppConstants.billingAddressType, "billing");
                } else {
                    bundle.putString(AppConstants.shippingAddressType, "shipping");
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * The reply must contain "install_module", or getString throws and the catch shows the error
     * toast. A non-empty value shows a warning dialog and stops there, leaving the progress bar
     * visible and the list hidden. An empty value leads on to parsing, wiring the button and
     * revealing the content.
     */
    private void handleAddressesResponse(String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.toString().trim());
            } else {
                parseAddressResponse(result.toString());
                setAddButtonListener();

                // show container to show add button
                addAddressButtonContainer.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "ShippingAddressActivity", "getShippingAddresses", ex.getMessage());
            progressBar.setVisibility(View.GONE);
        }
    }

    // Get Shipping Address of customer
    public void fetchShippingAddresses() {

        // The request identifies the customer only by the stored email, with user_type always
        // "registered".
        HashMap<String, String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(context));
        params.put("user_type", "registered");

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setURL(AppConstants.routeGetCustomerAddress)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("ShippingAddressActivity.java - getShippingAddresses - Add Shipping Address")
                .setVolleyCallback(new VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleAddressesResponse(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error no message is shown. The scroll view and progress bar
                        // are hidden, and the add-button container is still GONE from onCreate, so
                        // the screen shows no content.
                        scrollView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);

        context = getApplicationContext();
        globalClass = ((GlobalClass) context);
        ActionBar actionBar = getActionBar();
        // The shipping title is set first as the default; the extras check below may replace it.
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(context, R.string.app_text_shipping_addresses));
        CommonHelper.applyActionBarColor(context,actionBar);

        // When offline, the views are never bound and no request is sent.
        if (!CommonHelper.isNetworkAvailable(context)) {
            CommonHelper.openNoInternetActivity(this);
        } else {

            scrollView       = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            shippingFragmentContainer       = (LinearLayout) findViewById(R.id.linearLayoutShippingAddressFragment);
            addAddressFragmentContainer     = (LinearLayout) findViewById(R.id.linearLayoutAddNewShippingAddressFragment);
            addAddressButtonContainer       = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
            shippingHint                    = (TextView) findViewById(R.id.textViewShippingTextHint);
            addAddressButton                = (ImageButton) findViewById(R.id.buttonAddNewAddress);
            progressBar                     = (ProgressBar) findViewById(R.id.progressBar);

            // Content starts hidden with the progress bar showing, until handleAddressesResponse
            // or the error callback changes it.
            scrollView.setVisibility(View.GONE);
            addAddressButtonContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            shippingHint.setText(CommonHelper.getLocalizedString(context, R.string.app_text_select_address_text));

            /*Receiving data from previous activity through Intent*/
            Bundle bundle = getIntent().getExtras();
            // With no extras, or with extras that hold neither key, addressType stays "shipping";
            // only in the second case does the title change to the generic one.
            if (bundle != null) {
                // The shipping key is checked first, so it wins if both keys are present.
                if (bundle.containsKey(AppConstants.shippingAddressType)) {
                    CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(context, R.string.app_text_shipping_addresses));
                    addressType = "shipping";
                } else if (bundle.containsKey(AppConstants.billingAddressType)) {
                    CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(context, R.string.app_text_billing_addresses));
                    addressType = "billing";
                } else {
                    CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(context, R.string.app_text_addresses));
                }
            }

            // Runs after addressType is settled, so the fragments and intents built from the reply
            // carry the right type.
            fetchShippingAddresses();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Getting back to previous activity
        if (id == android.R.id.home) {
            // The action bar's home button closes this screen and returns to whatever activity
            // started it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored language code each time the screen resumes, so text read afterwards
        // follows that code.
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }

}
