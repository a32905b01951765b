/*
 * Runs the sign-up tab in two network steps. The first fetches the store's form definition, and
 * buildForm then creates one input per field and records it in inputs by name. Tapping the button
 * runs register: it validates each field in order, enforces the phone rule, adds the title and
 * posts everything with the cart session data. The reply is handled like a login:
 * LoginFragment.storeEmailLogin saves the state and afterSignup decides where to go before
 * finishing the host. The signup button is made visible only at the end of buildForm, so register
 * reads fields only after the form exists.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalberio.prestashopgenericapp.MainActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.SignUp.Titles;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up tab: builds the store's registration form, registers the customer, then keeps the same
 * state as an e-mail login and goes on as LoginFragment does after a login.
 */
public class SignupFragment extends Fragment {

    /**
     * Static and shared by all instances; it is set in onAttach before super runs.
     */
    private static FragmentActivity activity;
    /**
     * Stays empty unless the arguments carry the key; afterSignup compares it with fully qualified
     * activity names.
     */
    String successActivityName = "";
    /**
     * Id of a product to add to the wishlist after sign-up; it is used only when the wishlist is
     * the success screen.
     */
    String productToWishlist = "";
    GlobalClass globalClass;
    private LinearLayout fieldsLayout;
    private RadioGroup titleGroup;
    private Button signupButton;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Null until buildForm runs; register walks it in server order.
     */
    private Field[] fields;
    // The input of each field by name: an EditText, a Spinner (drop-down) or a RadioGroup (radio).
    private final HashMap<String, View> inputs = new HashMap<String, View>();

    /** The appGetRegistrationForm reply: the title choices and the form's fields. */
    static class RegistrationForm {
        /**
         * Gson fills these from the reply keys "titles" and "fields"; the reply's other keys are
         * ignored.
         */
        Titles[] titles;
        Field[] fields;
    }

    /** A form field; options (id and label) are the choices of a drop-down or radio field. */
    static class Field {
        /**
         * type picks the widget and the input type; required counts as set only when it is exactly
         * "1".
         */
        String name, label, type, required;
        Titles[] options;
    }

    @Override
    public void onAttach(Activity activity) {
        SignupFragment.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both keys are optional, so the fields keep their empty defaults when a caller omits
        // them.
        if (getArguments().containsKey("activityNameForSuccessfulLogin")) {
            successActivityName = getArguments().getString("activityNameForSuccessfulLogin");
        }
        if (getArguments().containsKey("addProductToWishlist")) {
            productToWishlist = getArguments().getString("addProductToWishlist");
        }
        globalClass = (GlobalClass) activity.getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        fieldsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutSignupFields);
        titleGroup = (RadioGroup) view.findViewById(R.id.radioGroupSignupTitles);
        signupButton = (Button) view.findViewById(R.id.buttonSignup);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        signupButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_signup));
        CommonHelper.applyButtonBackgroundDrawable(activity, signupButton);
        CommonHelper.animateView(signupButton);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        // Without a network the form is never requested, so the signup button stays hidden.
        if (!CommonHelper.isNetworkAvailable(activity)) {
            CommonHelper.openNoInternetActivity(activity);
        } else {
            fetchRegistrationForm();
        }
        return view;
    }

    private void fetchRegistrationForm() {
        // The progress bar stays until either callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        NetworkModel networkModel = new NetworkModel(activity)
                .setURL(AppConstants.routeGetRegistrationForm)
                .setActivity(activity)
                .setHeaderParams(null)
                .setParams(new HashMap<String, String>())
                .setMessage("SignupFragment.java - fetchRegistrationForm - Get the registration form")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Success means only that a reply arrived; handleFormResponse then checks
                        // its content.
                        handleFormResponse(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error the form is not built and no message is shown here.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleySingleton.getInstance(activity.getApplicationContext()).sendRequest(networkModel);
    }

    /**
     * A non-blank install_module wins over everything and shows a warning. Otherwise status
     * "success" builds the form, and any other status shows the server message. A missing key
     * makes getString throw, which lands in the catch with a toast and a log entry.
     */
    private void handleFormResponse(String result) {
        try {
            progressBar.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject(result);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(activity, installModule.trim());
            } else if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                // The same reply is parsed a second time, by Gson, into the typed form.
                buildForm(new Gson().fromJson(result, RegistrationForm.class));
            } else {
                CommonHelper.showFailureDialog(activity, activity, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(activity, "", "SignupFragment", "fetchRegistrationForm", e.getMessage());
        }
    }

    /**
     * Drop-down and radio fields get a separate label above them, while text fields use the label
     * as a hint. A later field with the same name replaces the earlier entry in inputs, although
     * both views are added.
     */
    private void buildForm(RegistrationForm form) {
        fields = form.fields;
        addRadioButtons(titleGroup, form.titles);
        for (Field field : fields) {
            View input;
            if (field.type.equalsIgnoreCase(AppConstants.dropdownFieldType) || field.type.equalsIgnoreCase(AppConstants.radioFieldType)) {
                TextView label = new TextView(activity);
                label.setText(field.label);
                fieldsLayout.addView(label);
                if (field.type.equalsIgnoreCase(AppConstants.dropdownFieldType)) {
                    // Spinner position i matches field.options[i], which valueOf relies on to map
                    // the selection back to an id.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item);
                    for (Titles option : field.options) {
                        adapter.add(option.getLabel());
                    }
                    Spinner spinner = new Spinner(activity);
                    spinner.setAdapter(adapter);
                    input = spinner;
                } else {
                    RadioGroup group = new RadioGroup(activity);
                    group.setOrientation(LinearLayout.HORIZONTAL);
                    addRadioButtons(group, field.options);
                    input = group;
                }
            } else {
                EditText editText = new EditText(activity);
                editText.setHint(field.label);
                editText.setInputType(inputType(field));
                input = editText;
            }
            // The map lets valueOf and isValid find each field's widget by name without walking
            // the layout.
            inputs.put(field.name, input);
            fieldsLayout.addView(input);
        }
        signupButton.setVisibility(View.VISIBLE);
    }

    // Each button carries its choice's id as tag; ids only need to be unique inside the group.
    private void addRadioButtons(RadioGroup group, Titles[] options) {
        for (int i = 0; i < options.length; i++) {
            RadioButton radioButton = new RadioButton(activity);
            // Ids start at 1, so three options get ids 1, 2 and 3. When nothing is checked,
            // getCheckedRadioButtonId returns -1, the lookup in checkedId finds no view, and the
            // value is empty.
            radioButton.setId(i + 1);
            radioButton.setText(options[i].getLabel());
            radioButton.setTag(options[i].getId());
            group.addView(radioButton);
        }
    }

    /**
     * The type checks come before the name checks, so a field named email with the date type gets
     * a date keyboard; anything unmatched is plain text.
     */
    private int inputType(Field field) {
        if (field.type.equalsIgnoreCase(AppConstants.textAreaFieldType)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else if (field.type.equalsIgnoreCase(AppConstants.dateFieldType)) {
            return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
        } else if (field.name.equals("email")) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (field.name.equals("password")) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (field.name.equals(AppConstants.phoneFieldName) || field.name.equals(AppConstants.mobilePhoneFieldName)) {
            return InputType.TYPE_CLASS_PHONE;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Spinners give the chosen option's id, radio groups give the checked button's tag, and every
     * other field is treated as an EditText and trimmed.
     */
    private String valueOf(Field field) {
        View input = inputs.get(field.name);
        if (input instanceof Spinner) {
            return field.options[((Spinner) input).getSelectedItemPosition()].getId();
        } else if (input instanceof RadioGroup) {
            return checkedId((RadioGroup) input);
        }
        return ((EditText) input).getText().toString().trim();
    }

    private String checkedId(RadioGroup group) {
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? "" : checked.getTag().toString();
    }

    /**
     * error stays 0 when valid, and only the first failing rule is reported. The email and length
     * rules skip empty values, so an optional empty email passes. For example, password "ab" fails
     * and "abc" passes.
     */
    private boolean isValid(Field field, String value) {
        int error = 0;
        if (value.isEmpty() && "1".equals(field.required)) {
            error = R.string.app_text_required;
        } else if (field.name.equals("email") && !value.isEmpty() && !CommonHelper.isValidEmail(value)) {
            error = R.string.app_text_msg_enter_valid_email;
        } else if (field.name.equals("password") && !value.isEmpty() && value.length() < 3) {
            error = R.string.app_text_msg_password_characters_less_than_3;
        }
        if (error != 0) {
            String text = CommonHelper.getLocalizedString(activity, error);
            // Only text inputs can show the inline error; drop-downs and radio groups get just the
            // toast.
            if (inputs.get(field.name) instanceof EditText) {
                ((EditText) inputs.get(field.name)).setError(text);
            }
            Toast.makeText(activity, field.label + ": " + text, Toast.LENGTH_SHORT).show();
        }
        return error == 0;
    }

    /**
     * The loop returns at the first invalid field, so the user sees one message at a time and
     * nothing is sent.
     */
    private void register() {
        JSONObject signup = new JSONObject();
        try {
            for (Field field : fields) {
                String value = valueOf(field);
                if (!isValid(field, value)) {
                    return;
                }
                signup.put(field.name, value);
            }
            // At least one phone number when the form asks for phones.
            if ((inputs.containsKey(AppConstants.phoneFieldName) || inputs.containsKey(AppConstants.mobilePhoneFieldName))
                    && signup.optString(AppConstants.phoneFieldName).isEmpty() && signup.optString(AppConstants.mobilePhoneFieldName).isEmpty()) {
                // Reached only when the form includes a phone field and both phone values came
                // back empty.
                Toast.makeText(activity, AppConstants.phoneRequiredMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            // Put after the loop, so it replaces any form field also named "title"; it is empty
            // when no title is checked.
            signup.put("title", checkedId(titleGroup));
        } catch (JSONException e) {
            // A JSON failure ends the attempt silently, before any request is made.
            e.printStackTrace();
            return;
        }
        // Captured as final for the callback, where it is saved with the login and used in error
        // logs.
        final String email = signup.optString("email");
        showProgress();
        HashMap<String, String> params = new HashMap<String, String>();
        // The whole form goes as one JSON string, together with the cart session so the server can
        // attach the existing cart.
        params.put("signup", signup.toString());
        params.put("session_data", globalClass.getCartSessionData());
        NetworkModel networkModel = new NetworkModel(activity)
                .setURL(AppConstants.routeRegisterUser)
                .setActivity(activity)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("SignupFragment.java - register - Register user")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleRegisterResponse(result, email);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Only the dialog is hidden on a network error, so the user can press the
                        // button again.
                        hideProgress();
                    }
                });
        VolleySingleton.getInstance(activity.getApplicationContext()).sendRequest(networkModel);
    }

    /** The reply is read like appLogin's: a login_user object. */
    private void handleRegisterResponse(String result, String email) {
        // install_module is checked first, as for the form. Then login_user.status decides the
        // outcome: "success" stores the login and routes on, "failure" shows the server message,
        // and any other value shows a generic error.
        try {
            hideProgress();
            JSONObject jsonObject = new JSONObject(result);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(activity, installModule.trim());
            } else {
                JSONObject loginUser = jsonObject.getJSONObject("login_user");
                String status = loginUser.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    // Uses the same storage step as an e-mail login, so the rest of the app sees
                    // the user as logged in.
                    LoginFragment.storeEmailLogin(activity, globalClass, jsonObject, email);
                    afterSignup();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, loginUser.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(activity, email, "SignupFragment", "register", e.getMessage());
        }
    }

    // The routing of LoginFragment.affterLogin: the wishlist with the pending product, the home
    // screen, or the address step.
    private void afterSignup() {
        // The wishlist route needs both a pending product and the wishlist as the success screen;
        // otherwise MainActivity starts, and any other name goes to fetching shipping addresses.
        // The host is finished in every case.
        if (!productToWishlist.isEmpty() && "com.jalberio.prestashopgenericapp.WishlistActivity".equalsIgnoreCase(successActivityName)) {
            CommonHelper.addProductToWishlist(activity.getApplicationContext(), activity, productToWishlist);
        } else if ("com.jalberio.prestashopgenericapp.MainActivity".equalsIgnoreCase(successActivityName)) {
            startActivity(new Intent(activity, MainActivity.class));
        } else {
            CommonHelper.fetchShippingAddresses(activity.getApplicationContext(), activity);
        }
        activity.finish();
    }

    private void showProgress() {
        // Created once and reused on later attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(CommonHelper.getLocalizedString(activity, R.string.app_text_loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog object, so the next showProgress shows the same instance
            // again.
            progressDialog.hide();
        }
    }
}
