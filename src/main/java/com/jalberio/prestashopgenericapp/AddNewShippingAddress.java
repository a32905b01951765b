/*
 * Builds an address form at run time from the field list the store returns, then sends the filled
 * values back to add a new address or update an existing one. onCreate reads the extras (origin,
 * address type, id and starting values of an edited address), then fetchAddressForm loads the
 * form, and handleFormResponse passes it to buildForm, which adds one row per field through
 * addField and records each field in the fields list and its input in the inputs map. When the
 * form has both a country and a region field, each new country selection goes through
 * fetchRegions, which refills the region dropdown. The save button runs validateForm, then
 * saveAddress collects every field's value by name, and handleSaveResponse calls navigateAfterSave
 * on success.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The address form: built from the store's field list, with the country's regions loaded when the
 * country changes. Saving adds the address, or updates the one given to edit, then returns to the
 * step that opened the form: the account page ("fragmentActivity" = "OrderHistoryShippingAddress"),
 * the address list (an address type extra) or, in checkout, the review with the new address.
 */
public class AddNewShippingAddress extends Activity {

    /**
     * Application context, set first in onCreate; used for strings, styling, toasts and requests.
     */
    private Context context;
    /**
     * Compared with equalsIgnoreCase in navigateAfterSave, so it starts as "" rather than null
     * when the extra is absent.
     */
    private String sourceActivity = "";
    // "shipping" or "billing" when the address list opened the form, null otherwise
    private String addressType;
    // The id of the address being edited; "" adds a new one
    private String addressId = "";
    // Starting values by field name (the edited address)
    private HashMap<String, String> values = new HashMap<>();
    /**
     * The field objects in form order; validateForm and saveAddress walk this list, so the first
     * reported empty field and the payload keys follow the store's order.
     */
    private ArrayList<JSONObject> fields = new ArrayList<>();
    // Each field's input (EditText, Spinner or RadioGroup) by field name; its parent is the field's row
    private HashMap<String, View> inputs = new HashMap<>();
    /**
     * The country whose regions were last requested; fetchRegions skips a repeat request for the
     * same id.
     */
    private String regionsCountryId = "";
    /**
     * These views are looked up in onCreate only when the network is available; the request and
     * save paths that use them start from there.
     */
    ScrollView scrollView;
    LinearLayout fieldsContainer;
    Button saveButton;
    ProgressBar progressBar;

    /**
     * Copies the edited address into values under the names the form's fields use, so addField can
     * prefill each input; a name the form lacks is simply never read. The country and region ids
     * become the starting selections of their dropdowns.
     */
    private void readEditedAddress(Shipping_address address) {
        values.put("alias", address.getAlias());
        values.put("firstname", address.getFirstname());
        values.put("lastname", address.getLastname());
        values.put("company", address.getCompany());
        values.put("address_1", address.getAddress_1());
        values.put("address_2", address.getAddress_2());
        values.put("postcode", address.getPostcode());
        values.put("city", address.getCity());
        values.put(AppConstants.countryFieldName, address.getCountry_id());
        values.put(AppConstants.stateFieldName, address.getId_state());
        values.put(AppConstants.phoneFieldName, address.getPhone());
        values.put(AppConstants.mobilePhoneFieldName, address.getMobile_no());
    }

    // Fill a dropdown with [{id, name}] options, selecting the one whose id is selectedId; hidden when empty
    private void setOptions(Spinner spinner, JSONArray options, String selectedId) {
        // Names are added in option order, so adapter position i matches options index i; getValue
        // relies on this to map a selection back to an id.
        ArrayList<String> names = new ArrayList<>();
        // Falls back to the first option when no id matches: with options [{id "5"}, {id "8"}],
        // selectedId "8" selects position 1, while null or "" selects position 0.
        int selected = 0;
        for (int i = 0; i < options.length(); i++) {
            names.add(options.optJSONObject(i).optString("name"));
            if (options.optJSONObject(i).optString("id").equals(selectedId)) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The tag keeps the options array so getValue can turn the selected position into the
        // option's id.
        spinner.setTag(options);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        ((View) spinner.getParent()).setVisibility(options.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the value sent for an input: a dropdown gives its selected option's id, a radio
     * group its checked button's tag (the option id), any other input its trimmed text; "" when
     * nothing is selected.
     */
    private String getValue(View input) {
        if (input instanceof Spinner) {
            JSONArray options = (JSONArray) input.getTag();
            int position = ((Spinner) input).getSelectedItemPosition();
            // An empty list leaves the position at -1, which falls outside the range and gives "".
            return position < 0 || position >= options.length() ? "" : options.optJSONObject(position).optString("id");
        } else if (input instanceof RadioGroup) {
            // With no button checked the id is -1, which findViewById does not match, so the
            // result is "".
            View checked = input.findViewById(((RadioGroup) input).getCheckedRadioButtonId());
            return checked == null ? "" : checked.getTag().toString();
        }
        // Every other input is an EditText, as addField builds them.
        return ((EditText) input).getText().toString().trim();
    }

    // One row per field: its label and an input for its type
    private void addField(JSONObject field) {
        String name = field.optString("name");
        String type = field.optString("type");
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        // A required flag of exactly "1" marks the label with " *"; validateForm uses the same
        // test.
        label.setText(field.optString("label") + (field.optString("required").equals("1") ? " *" : ""));
        label.setTextColor(ContextCompat.getColor(context, R.color.dark_gary));
        CommonHelper.applyRegularFont(context, label);
        row.addView(label);

        View input;
        // Type names match case-insensitively; a dropdown's options are filled only after its row
        // is in the container, because setOptions reads the spinner's parent.
        if (type.equalsIgnoreCase(AppConstants.dropdownFieldType)) {
            input = new Spinner(this);
        } else if (type.equalsIgnoreCase(AppConstants.radioFieldType)) {
            RadioGroup group = new RadioGroup(this);
            JSONArray options = field.optJSONArray("options");
            for (int i = 0; options != null && i < options.length(); i++) {
                RadioButton button = new RadioButton(this);
                // Ids run from 1 to n and are unique only within this group, which is where
                // getValue looks the checked one up.
                button.setId(i + 1);
                button.setText(options.optJSONObject(i).optString("name"));
                button.setTag(options.optJSONObject(i).optString("id"));
                group.addView(button);
                // Preselects the option whose id equals the starting value; for a new address
                // values holds nothing, so none is checked.
                if (button.getTag().equals(values.get(name))) {
                    group.check(button.getId());
                }
            }
            input = group;
        } else {
            EditText editText = new EditText(this);
            // For a new address the value is null, which leaves the field empty.
            editText.setText(values.get(name));
            if (type.equalsIgnoreCase(AppConstants.textAreaFieldType)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setMinLines(3);
            } else if (type.equalsIgnoreCase(AppConstants.dateFieldType)) {
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            } else if (name.equals(AppConstants.phoneFieldName) || name.equals(AppConstants.mobilePhoneFieldName)) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            input = editText;
        }
        row.addView(input);
        fieldsContainer.addView(row);
        fields.add(field);
        inputs.put(name, input);
        // Done last because setOptions shows or hides the row through getParent; a dropdown
        // without an "options" array gets an empty list and a hidden row.
        if (input instanceof Spinner) {
            JSONArray options = field.optJSONArray("options");
            setOptions((Spinner) input, options == null ? new JSONArray() : options, values.get(name));
        }
    }

    /**
     * getJSONArray throws when "fields" or "countries" is missing; handleFormResponse catches that
     * and shows the generic error.
     */
    private void buildForm(JSONObject form) throws JSONException {
        JSONArray formFields = form.getJSONArray("fields");
        for (int i = 0; i < formFields.length(); i++) {
            addField(formFields.getJSONObject(i));
        }
        // Regions are managed only when both fields exist; otherwise the country dropdown keeps
        // the options from its own field.
        if (inputs.containsKey(AppConstants.countryFieldName) && inputs.containsKey(AppConstants.stateFieldName)) {
            final Spinner countrySpinner = (Spinner) inputs.get(AppConstants.countryFieldName);
            // The form's "countries" list replaces the field's options, with the edited address's
            // country preselected.
            setOptions(countrySpinner, form.getJSONArray("countries"), values.get(AppConstants.countryFieldName));
            // If the spinner also reports its first selection, the repeat call is skipped by the
            // regionsCountryId check in fetchRegions.
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    fetchRegions(getValue(countrySpinner));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Loads the regions of the initially selected country without waiting for a selection
            // event.
            fetchRegions(getValue(countrySpinner));
        }
        // The form is shown only once every row has been added.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty install_module shows a warning and builds nothing; "success" builds the form,
     * any other status shows the server message; a parse error or missing key shows the generic
     * toast and is logged. The progress bar is hidden in every case.
     */
    private void handleFormResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
            } else if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                buildForm(jsonObject);
            } else {
                CommonHelper.showFailureDialog(this, context, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "AddNewShippingAddress", "fetchAddressForm", e.getMessage());
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Asks for the form with the user's email; on a network error only the progress bar is hidden
     * and the form stays hidden.
     */
    private void fetchAddressForm() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(context));

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setURL(AppConstants.routeGetAddressForm)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("AddNewShippingAddress.java - fetchAddressForm - Get the address form")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleFormResponse(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    /**
     * There is no status check here: the "states" array fills the region dropdown with the edited
     * address's region preselected, and an empty array keeps the region row hidden.
     */
    private void handleRegionsResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
            } else {
                setOptions((Spinner) inputs.get(AppConstants.stateFieldName), jsonObject.getJSONArray("states"), values.get(AppConstants.stateFieldName));
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "AddNewShippingAddress", "fetchRegions", e.getMessage());
        }
    }

    // Load the regions of the chosen country into the region field, once per country change
    private void fetchRegions(final String countryId) {
        // regionsCountryId starts as "", so a country list that is empty gives getValue "" and
        // returns here at once, leaving the region field as addField built it.
        if (countryId.equals(regionsCountryId)) {
            return;
        }
        regionsCountryId = countryId;
        // Clears and hides the region row until the new list arrives, so the previous country's
        // regions are not kept and validateForm skips the hidden row meanwhile.
        setOptions((Spinner) inputs.get(AppConstants.stateFieldName), new JSONArray(), "");

        HashMap<String, String> params = new HashMap<>();
        params.put("country_id", countryId);

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setURL(AppConstants.routeGetRegions)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("AddNewShippingAddress.java - fetchRegions - Get the regions of a country")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleRegionsResponse(result);
                    }

                    // On a failed request the region row stays empty and hidden.
                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    // A shown required field left empty, or neither phone number given, is refused with a message
    private boolean validateForm() {
        // Checks fields in form order and stops at the first empty required one.
        String required = CommonHelper.getLocalizedString(context, R.string.app_text_required);
        for (JSONObject field : fields) {
            View input = inputs.get(field.optString("name"));
            // Only shown rows count, so a region row hidden for a country without regions is not
            // demanded.
            if (((View) input.getParent()).getVisibility() == View.VISIBLE
                    && field.optString("required").equals("1") && getValue(input).isEmpty()) {
                // Only text inputs can show an error mark and take focus; an empty dropdown or
                // radio group is reported by the toast alone.
                if (input instanceof EditText) {
                    ((EditText) input).setError(required);
                    input.requestFocus();
                }
                Toast.makeText(context, field.optString("label") + ": " + required, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        View phone = inputs.get(AppConstants.phoneFieldName);
        View mobilePhone = inputs.get(AppConstants.mobilePhoneFieldName);
        // Applies only when the form has both phone fields; with just one, only its own required
        // flag is checked.
        if (phone != null && mobilePhone != null && getValue(phone).isEmpty() && getValue(mobilePhone).isEmpty()) {
            ((EditText) phone).setError(AppConstants.phoneRequiredMessage);
            Toast.makeText(context, AppConstants.phoneRequiredMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Back to the step that opened the form
    private void navigateAfterSave(String savedAddressId) {
        // The origin is tested first, then the address type, and checkout is the fallback, so an
        // intent carrying both "fragmentActivity" and a type returns to the account page.
        Intent intent;
        Bundle bundle = new Bundle();
        if (sourceActivity.equalsIgnoreCase("OrderHistoryShippingAddress")) {
            intent = new Intent(this, OrderHistoryActivity.class);
            bundle.putString("activityFragment", "Shipping Address");
        } else if (addressType != null) {
            // The address list reloads and shows the new address
            intent = new Intent(this, ShippingAddressActivity.class);
            // The extra's key tells the address list which list to show; a type other than
            // "billing" is treated as shipping.
            bundle.putString(addressType.equals("billing") ? AppConstants.billingAddressType : AppConstants.shippingAddressType, addressType);
        } else {
            intent = new Intent(this, ReviewCheckoutActivity.class);
            bundle.putString(AppConstants.extraShippingToReviewCheckout, "1");
            // The review receives the id returned by the server, for an edit as for a new address.
            bundle.putString(AppConstants.extraShippingAddressId, savedAddressId);
        }
        intent.putExtras(bundle);
        // If the target is already in the back stack, the activities above it, this form included,
        // are closed and it receives the intent, so Back does not reopen the form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Success needs "id_shipping_address"; if that key is missing, getString throws and the catch
     * shows the generic toast with no navigation.
     */
    private void handleSaveResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
            } else {
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    navigateAfterSave(jsonObject.getString("id_shipping_address"));
                } else if (status.equalsIgnoreCase("failure")) {
                    CommonHelper.showFailureDialog(this, context, message);
                } else {
                    // Any status other than "success" or "failure".
                    Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "AddNewShippingAddress", "saveAddress", e.getMessage());
        }
        progressBar.setVisibility(View.GONE);
    }

    // Add the address, or update the edited one
    private void saveAddress() throws JSONException {
        // Every field is sent, hidden ones included; a hidden region row has an empty list and so
        // contributes "".
        JSONObject address = new JSONObject();
        for (JSONObject field : fields) {
            address.put(field.optString("name"), getValue(inputs.get(field.optString("name"))));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(context));
        params.put("user_type", "registered");
        params.put("address", address.toString());
        // The id is sent only for an edit, and the same test picks the update route instead of the
        // add route.
        if (!addressId.isEmpty()) {
            params.put("id_address", addressId);
        }
        // Shown before the request; both the response handler and onError hide it.
        progressBar.setVisibility(View.VISIBLE);

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setURL(addressId.isEmpty() ? AppConstants.routeAddAddress : AppConstants.routeUpdateAddress)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("AddNewShippingAddress.java - saveAddress - Save the address")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleSaveResponse(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    private void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when validation fails; a JSONException while building the
                // payload shows the generic toast.
                if (validateForm()) {
                    try {
                        saveAddress();
                    } catch (JSONException e) {
                        Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before the title is set, because an address id switches the title from
        // "add" to "edit".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_shipping_address);

        context = getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("fragmentActivity")) {
                sourceActivity = extras.getString("fragmentActivity");
            }
            // When both type extras are present, billing wins.
            if (extras.containsKey(AppConstants.billingAddressType)) {
                addressType = "billing";
            } else if (extras.containsKey(AppConstants.shippingAddressType)) {
                addressType = "shipping";
            }
            // The id alone decides add versus update; the address details only supply the starting
            // values.
            if (extras.containsKey(AppConstants.extraAddressId)) {
                addressId = extras.getString(AppConstants.extraAddressId);
            }
            if (extras.containsKey(AppConstants.extraShippingAddressDetails)) {
                readEditedAddress((Shipping_address) extras.getSerializable(AppConstants.extraShippingAddressDetails));
            }
        }

        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(context,
                addressId.isEmpty() ? R.string.app_text_address_add : R.string.app_text_address_edit_title));
        CommonHelper.applyActionBarColor(context, actionBar);

        // Without a network the no-internet screen opens and neither the form nor the save button
        // is set up.
        if (!CommonHelper.isNetworkAvailable(context)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            scrollView = (ScrollView) findViewById(R.id.scrollViewAddressForm);
            fieldsContainer = (LinearLayout) findViewById(R.id.linearLayoutAddressFields);
            saveButton = (Button) findViewById(R.id.buttonSaveAddress);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            saveButton.setText(CommonHelper.getLocalizedString(context, R.string.app_text_address_save));
            CommonHelper.applyButtonBackgroundDrawable(context, saveButton);
            CommonHelper.applyRegularFont(context, saveButton);
            CommonHelper.animateView(saveButton);
            setupSaveButton();

            // Stays visible until handleFormResponse or onError hides it.
            progressBar.setVisibility(View.VISIBLE);
            fetchAddressForm();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the form without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
