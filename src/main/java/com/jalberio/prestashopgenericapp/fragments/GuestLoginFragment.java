/*
 * Lets a shopper continue as a guest by email. onCreateView prefills the field with the last guest
 * email, clears any earlier guest state and binds the button. A tap validates the email, stores
 * it, shows the progress dialog and posts the email with the cart session data through
 * VolleySingleton. The reply goes to handleLoginResponse: on "success" it records the guest login
 * in AppPreferences and GlobalClass, then calls finishLogin to fetch shipping addresses and close
 * the host activity. The activity field from onAttach and globalClass from onCreateView are used
 * by the later steps.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONObject;

public class GuestLoginFragment extends Fragment {

    /**
     * The host activity, set on attach.
     */
    private FragmentActivity activity;
    String serviceUrl="";
    String successActivityName="";
    private EditText emailField;
    private Button continueButton;
    GlobalClass globalClass;
    /**
     * Created on the first request and reused for later ones.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds the dialog only once, as an indeterminate spinner with the localized loading text,
     * then shows it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(CommonHelper.getLocalizedString(activity, R.string.app_text_loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    /**
     * Runs on both the error and the success path, so it tolerates a dialog that was never created
     * or is already hidden.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissed, so its window goes with the activity; the one dialog is shown again on the
            // next request.
            progressDialog.dismiss();
        }
    }

    /**
     * Parses the guest registration reply. A non-blank "install_module" text takes precedence and
     * is shown as a warning. Otherwise "status" decides: "success" logs the guest in, "failure"
     * shows the server's message, and any other value shows a generic toast. A non-JSON body or a
     * missing key throws inside the try and ends in the same generic toast, with the exception
     * message logged.
     */
    private void handleLoginResponse(String response, String guestEmail) {
        String installModuleText = null;
        String requestStatus = null;
        String requestMessage = null;
        try {
            // Hidden before parsing, so the spinner goes away whatever the outcome, including a
            // parse failure.
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            installModuleText = jsonObject.getString("install_module");
            if (!installModuleText.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(getActivity(), installModuleText.toString().trim());
            } else {
                requestStatus = jsonObject.getString("status");
                requestMessage = jsonObject.getString("message");
                if (requestStatus.equalsIgnoreCase("success")) {

                    // Sets the guest flag and clears every other login kind in both preferences
                    // and GlobalClass. This keeps the two stores agreeing that the user is a
                    // guest, identified by the submitted email and with no profile image.
                    AppPreferences.setLoggedIn(activity, false);
                    AppPreferences.setGuestLoggedIn(activity, true);
                    AppPreferences.setLoginUserEmail(activity, guestEmail);
                    AppPreferences.setLoginUserImageUri(activity, "");
                    AppPreferences.setGoogleLoggedIn(activity, false);
                    AppPreferences.setFacebookLoggedIn(activity, false);
                    AppPreferences.setRegisteredUserLoggedIn(activity, false);
                    globalClass.setFacebookLogin(false);
                    globalClass.setGoogleLogin(false);
                    globalClass.setEmailLogin(false);
                    globalClass.setLoggedIn(false);
                    globalClass.setGuestUser(true);
                    globalClass.setUserEmail(guestEmail);
                    globalClass.setUserImageUrl("");

                    finishLogin();
                } else if (requestStatus.equalsIgnoreCase("failure")) {
                    CommonHelper.showFailureDialog(getActivity(), activity, requestMessage);
                } else {
                    Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(activity, "", "FragmentLoginGuest", "onLogin_Click", ex.getMessage());
        }
    }

    /**
     * Tap handler. An empty field and an invalid address each set a field error and show a toast
     * with the matching message. Only a valid address is saved and sent to the server.
     */
    private void bindContinueClick() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String guestEmail = null;

                hideKeyboard();

                // Trimmed first, so a field holding only spaces counts as empty.
                guestEmail = emailField.getText().toString().trim();

                if (!guestEmail.isEmpty()) {
                    if (CommonHelper.isValidEmail(guestEmail)) {
                        emailField.setError(null);
                        // Saved before the request is sent, so the address is prefilled next time
                        // even if the request fails.
                        AppPreferences.setLastGuestEmail(activity, guestEmail);

                        /** show progress dialog **/
                        showProgressDialog();

                        /** perform user registration **/
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("email", guestEmail);
                        // The cart session data held in GlobalClass is sent along with the email.
                        params.put("session_data", globalClass.getCartSessionData());

                        // A final copy is needed because guestEmail is reassigned and cannot be
                        // captured by the anonymous callback.
                        final String email = guestEmail;
                        NetworkModel networkModel = new NetworkModel(activity)
                                .setURL(AppConstants.routeGuestRegistration).setActivity(getActivity())
                                .setHeaderParams(null).setParams(params)
                                .setMessage("FragmentLoginGuest.java - onLogin_Click - Register User")
                                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                                    @Override
                                    public void onError(VolleyError volleyError) {
                                        // On a network error only the dialog is hidden; this
                                        // callback shows no message.
                                        hideProgressDialog();
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        handleLoginResponse(result, email);
                                    }
                                });

                        // The request runs asynchronously; the callbacks above fire later, after
                        // this click handler has returned.
                        VolleySingleton.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
                    } else {
                        emailField.setError(CommonHelper.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email));
                        Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    emailField.setError(CommonHelper.getLocalizedString(activity, R.string.app_text_msg_enter_email));
                    Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_enter_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts the shipping-address fetch, then finishes the host activity so the user goes back to
     * the screen below it.
     */
    private void finishLogin() {
        CommonHelper.fetchShippingAddresses(getActivity().getApplicationContext(),getActivity());
        activity.finish();
    }

    /**
     * Needs the window token of whichever view has focus; with no focused view there is no token,
     * so nothing is done.
     */
    private void hideKeyboard() {
        View focusedControl = getActivity().getCurrentFocus();
        if (focusedControl != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedControl.getWindowToken(), 0);
        }
    }
    @Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host is not a FragmentActivity.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the application object to be a GlobalClass.
        globalClass =(GlobalClass) activity.getApplicationContext();
		View view = inflater.inflate(R.layout.fragment_login_guest, container, false);
		serviceUrl = AppPreferences.getViewStoreUrl(activity)+AppConstants.routeGuestRegistration+ CommonHelper.getApiVersion(activity);
        // Arguments must be set; getArguments() is dereferenced without a null check.
        if (getArguments().containsKey("activityNameForSuccessfulLogin")) {
            successActivityName = getArguments().getString("activityNameForSuccessfulLogin");
        }
        emailField=(EditText)view.findViewById(R.id.editTextEmailAddress);
        continueButton=(Button)view.findViewById(R.id.buttonContinue);

        // Sets a placeholder hint; the text is filled below when an earlier guest email exists.
        emailField.setHint(CommonHelper.getLocalizedString(activity, R.string.app_text_email));
        continueButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_continue_guest));

        // Prefills only when a non-blank earlier guest email is stored.
        if(AppPreferences.getLastGuestEmail(activity)!=null && !AppPreferences.getLastGuestEmail(activity).toString().trim().isEmpty()){
            emailField.setText(AppPreferences.getLastGuestEmail(activity).toString().trim());
        }

        // Opening this screen clears the guest state in preferences and GlobalClass, so the user
        // counts as a guest again only after a later request succeeds.
        AppPreferences.setGuestLoggedIn(activity, false);
        globalClass.setGuestUser(false);

        CommonHelper.animateView(continueButton);
        CommonHelper.applyButtonBackgroundDrawable(activity, continueButton);
        bindContinueClick();

		return view;
	}

}
