/*
 * Runs the sign-in screen: email and password login, Google and Facebook sign-in, and a slide-up
 * panel for resetting a password. Each path sends a NetworkModel request through VolleySingleton
 * together with the cart session held in GlobalClass. The matching handler first checks the
 * reply's install_module field and then its status. On success it writes the login flags, the
 * wishlist and cart counts and the cart session into both GlobalClass and AppPreferences, and
 * affterLogin then picks the next step and finishes the host activity. The arguments read in
 * onCreateView decide that next step, a pending wishlist product and the social button labels.
 * Every request shows the single shared ProgressDialog, and its reply handler or error callback
 * hides it again.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.LoginActivity;
import com.jalberio.prestashopgenericapp.LoginSignupActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because setupGoogleClient passes this fragment to
 * enableAutoManage as the listener for Google client connection failures.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onAttach, which runs before onCreateView, and used as the Context for toasts,
     * preferences, dialogs and the Google client.
     */
    private FragmentActivity activity;
    /**
     * Holds "login" or "signup", compared ignoring case, to choose the social button captions. Any
     * other value, including the empty default, leaves the captions from the layout.
     */
    String loginOrSignUpMode = "";
    /**
     * Fully qualified class name. affterLogin resolves it with Class.forName and compares it with
     * the WishlistActivity and MainActivity names to choose what happens after login.
     */
    String successActivityName = "";
    /**
     * Stays empty unless the arguments carry addProductToWishlist. A non-empty value is handed to
     * CommonHelper.addProductToWishlist after a successful login when the success target is
     * WishlistActivity.
     */
    String productToWishlist="";

    /**
     * Read permissions requested from Facebook. The Graph request in startFacebookLogin reads the
     * email and picture fields.
     */
    List<String> facebookPermissions = Arrays.asList("user_photos", "email");
    /**
     * Each of the three URLs is built in onCreateView by joining the store URL from
     * AppPreferences, a route constant and the API version.
     */
    String resetPasswordUrl="";
    String loginUrl="";
    String socialLoginUrl="";
    /**
     * The application object cast to GlobalClass. It holds the in-memory login state and cart
     * session, which the handlers keep in step with AppPreferences.
     */
    GlobalClass globalClass;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else {
            // Pass the activity result back to the Facebook SDK
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds each URL as store URL + route + API version. activity is already set here because
        // onAttach runs first.
        resetPasswordUrl= AppPreferences.getViewStoreUrl(activity)+ AppConstants.routeForgotPassword+CommonHelper.getApiVersion(activity);
        loginUrl= AppPreferences.getViewStoreUrl(activity)+AppConstants.routeLogin+CommonHelper.getApiVersion(activity);
        socialLoginUrl= AppPreferences.getViewStoreUrl(activity)+AppConstants.routeRegisterUser+CommonHelper.getApiVersion(activity);
        // Each argument key is optional. A missing key keeps the empty default, but getArguments()
        // itself must return a Bundle or these lines throw.
        if(getArguments().containsKey("activityNameForSuccessfulLogin")){
            successActivityName=getArguments().getString("activityNameForSuccessfulLogin");
        }

        if(getArguments().containsKey("addProductToWishlist")){
            productToWishlist=getArguments().getString("addProductToWishlist");
        }
        if(getArguments().containsKey("usedAsLoginOrSignUp")){
            loginOrSignUpMode=getArguments().getString("usedAsLoginOrSignUp");
        }
        // The cast only works when the app's Application class is GlobalClass.
        globalClass=(GlobalClass)activity.getApplicationContext();
        // The Facebook SDK is initialised before the CallbackManager is created and before any
        // Facebook login can start.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // One CallbackManager per created view. startFacebookLogin registers its callback on it,
        // and onActivityResult forwards non-Google results to it.
        callbackManager = CallbackManager.Factory.create();
        googleButtonText=(TextView) view.findViewById(R.id.textViewTextOfGoogleButton);
        resetPasswordLayout=(RelativeLayout) view.findViewById(R.id.relativeLayoutResetPassword);
        socialAccountText=(TextView) view.findViewById(R.id.textViewSocialAccount);
        facebookButtonText=(TextView) view.findViewById(R.id.textViewTextOfFacebookButton);
        forgotPasswordText=(TextView)view.findViewById(R.id.textViewForgotPassword);
        forgetPasswordEmailText=(TextView) view.findViewById(R.id.editTextForgetPasswordEmail);
        messageForgetPasswordText=(TextView) view.findViewById(R.id.textViewMessageForgetPassword);
        headingForgetPasswordText=(TextView) view.findViewById(R.id.textViewHeadingForgetPassword);
        emailEditText = (EditText) view.findViewById((R.id.editTextEmailAddress));
        passwordEditText = (EditText) view.findViewById((R.id.editTextPassword));
        loginButton = (Button) view.findViewById(R.id.buttonLogin);
        resetPasswordButton=(Button) view.findViewById(R.id.buttonResetPassword);
        CommonHelper.applyButtonBackgroundDrawable(activity,loginButton);
        emailEditText.setHint(CommonHelper.getLocalizedString(activity,R.string.app_text_email));
        passwordEditText.setHint(CommonHelper.getLocalizedString(activity,R.string.app_text_password));
        loginButton.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_login));
        socialAccountText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_login_social_account));
        forgotPasswordText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_forgot_password));
        // equalsIgnoreCase lets "Login" or "SIGNUP" match as well.
        if(loginOrSignUpMode.equalsIgnoreCase("login")){
            googleButtonText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_login_with_google));
            facebookButtonText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_login_with_facebook));
        }
        else if(loginOrSignUpMode.equalsIgnoreCase("signup")){
            googleButtonText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_signup_with_google));
            facebookButtonText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_signup_with_facebook));
        }

        resetPasswordButton.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_submit));

        messageForgetPasswordText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_msg_forget_password));
        forgetPasswordEmailText.setHint(CommonHelper.getLocalizedString(activity,R.string.app_text_enter_your_email));
        headingForgetPasswordText.setText(CommonHelper.getLocalizedString(activity,R.string.app_text_reset_password));

        // The reset panel starts hidden. Tapping the forgot-password text shows it, and
        // hideResetPanel hides it again.
        resetPasswordLayout.setVisibility(View.GONE);

        CommonHelper.applyRegularFont(activity,forgotPasswordText);
        CommonHelper.applyRegularFont(activity,socialAccountText);
        CommonHelper.applyRegularFont(activity,googleButtonText);
        CommonHelper.applyRegularFont(activity,facebookButtonText);
        CommonHelper.applyRegularFont(activity,messageForgetPasswordText);
        CommonHelper.applyRegularFont(activity,headingForgetPasswordText);

        googleLoginLayout = (LinearLayout) view.findViewById(R.id.linearLayoutLoginWithGoogle);
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });

        facebookLoginLayout = (LinearLayout) view.findViewById(R.id.linearLayoutLoginWithFaceBook);
        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFacebookLogin();
            }
        });

        CommonHelper.animateView(loginButton);
        CommonHelper.animateView(resetPasswordButton);
        CommonHelper.animateView(forgotPasswordText);
        CommonHelper.animateView(facebookLoginLayout);
        CommonHelper.animateView(googleLoginLayout);

        // These setup calls attach listeners to the views assigned above, so they must come after
        // the findViewById lookups.
        setupGoogleClient();
        setupLoginButton();
        setupForgotPasswordButton();
        setupResetPanelCloseListener();
        setupResetPasswordButton();
        // The host is cast by argument. With addProductToWishlist it is treated as
        // LoginSignupActivity, otherwise as LoginActivity. Any exception, including a
        // ClassCastException for another host, is swallowed and only skips the tutorial.
        try {
            if (getArguments().containsKey("addProductToWishlist"))
                ((LoginSignupActivity) getActivity()).showTutorial();
            else
                ((LoginActivity) getActivity()).showTutorial();
        }catch (Exception e){

        }
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        // Stores the activity before the super call. The cast requires a FragmentActivity host,
        // which enableAutoManage also needs.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    /**
     * Sends the Google account to the social login route as a guest-user JSON plus the cart
     * session. The reply goes to handleGoogleLoginResponse. On a network error the progress dialog
     * is hidden and no message is shown.
     */
    private void validateGoogleAccount(final GoogleSignInAccount googleAccount, final String email) {
        showProgress();
        Map<String, String> headerParams = null;
        Map<String, String> params = new HashMap<String, String>();
        // An empty display name becomes "Google user" for both names. For example, "" gives
        // first_name and last_name "Google user", while "Ann Lee" is used as both first_name and
        // last_name.
        params.put("login", buildGuestUserJson(email, (googleAccount.getDisplayName().isEmpty())? "Google user" : googleAccount.getDisplayName(), (googleAccount.getDisplayName().isEmpty())? "Google user" : googleAccount.getDisplayName()));
        // Passes the cart session held in GlobalClass along with the login, so the current cart
        // travels with it.
        params.put("session_data", globalClass.getCartSessionData());

        NetworkModel networkModel = new NetworkModel(activity);
        networkModel = networkModel
                .setURL(AppConstants.routeSocialLogin)
                .setActivity(getActivity())
                .setHeaderParams(headerParams)
                .setParams(params)
                .setMessage("FragmentLogin.java - validateUserAccountAfterGoogleLogin - Validate google login")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        handleGoogleLoginResponse(responseString, googleAccount, email);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                    }
                });
        // The singleton is fetched with the application context rather than the activity.
        VolleySingleton.getInstance(getActivity().getApplicationContext())
                .sendRequest(networkModel);
    }

    /**
     * On failure only a toast is shown and no request is sent. On success the account's email
     * becomes the login email.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            validateGoogleAccount(account, account.getEmail());
        } else {
            Toast.makeText(activity, "Some error in google login.Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the reset reply. A non-empty install_module shows a warning dialog and ends there.
     * Otherwise "success" closes the panel, clears the email field and shows the server's message,
     * "failure" shows the message, and any other status shows the generic error.
     */
    private void handleResetPasswordResponse(String responseString){
        try {
            hideProgress();
            JSONObject jsonObject = new JSONObject(responseString);

            // getString throws when the key is absent, so a reply must carry install_module, even
            // empty, to reach the status checks. The throw lands in the catch below.
            String installModuleValue = jsonObject.getString("install_module");
            if (!installModuleValue.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(getActivity(),installModuleValue.toString().trim());
            }
            else {
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    hideResetPanel();
                    forgetPasswordEmailText.setText("");
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // A JSON parse failure shows the exception text itself rather than a localized
            // message.
            Toast.makeText(activity, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the login_user object of the social login reply. Any exception, such as a missing key
     * or a non-numeric count, is caught below, shown as the generic error and logged.
     */
    private void handleGoogleLoginResponse(String responseString, GoogleSignInAccount googleAccount, String email){
        try {
            hideProgress();
            JSONObject jsonObject = new JSONObject(responseString);

            String installModuleValue = jsonObject.getString("install_module");
            if (!installModuleValue.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(getActivity(),installModuleValue.toString().trim());
            }
            else {
                JSONObject loginJsonObject = jsonObject.getJSONObject("login_user");
                String status = loginJsonObject.getString("status");
                String message = loginJsonObject.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    // All three values are parsed before any state is written, so a malformed
                    // count leaves the earlier login state untouched. For example,
                    // "wishlist_count":"3" gives 3, while "abc" throws NumberFormatException into
                    // the catch.
                    int wishlistItemCount = Integer.parseInt(jsonObject.getJSONObject("login_user").getString("wishlist_count"));
                    String sessionData = jsonObject.getJSONObject("login_user").getString("session_data");
                    int cartItemCount = Integer.parseInt(jsonObject.getJSONObject("login_user").getString("cart_count"));

                    // Marks Google as the only active login kind. The Facebook, guest and
                    // registered-user flags are cleared so they never stay true together with
                    // Google.
                    AppPreferences.setLoggedIn(activity, true);
                    AppPreferences.setGoogleLoggedIn(activity,true);
                    AppPreferences.setLoginUserEmail(activity, email);
                    // The image URI is cleared first and overwritten below only when the account
                    // has a photo, so no earlier user's image is kept.
                    AppPreferences.setLoginUserImageUri(activity,"");
                    AppPreferences.setFacebookLoggedIn(activity,false);
                    AppPreferences.setGuestLoggedIn(activity,false);
                    AppPreferences.setRegisteredUserLoggedIn(activity,false);

                    globalClass.setGoogleLogin(true);
                    globalClass.setFacebookLogin(false);
                    globalClass.setEmailLogin(false);
                    globalClass.setLoggedIn(true);
                    globalClass.setGuestUser(false);
                    globalClass.setUserEmail(email);
                    globalClass.setUserImageUrl("");
                    globalClass.setSocialEmail(email);
                    if(googleAccount.getPhotoUrl()!=null){
                        globalClass.setSocialPhotoUrl(googleAccount.getPhotoUrl().toString());
                        AppPreferences.setLoginUserImageUri(activity,googleAccount.getPhotoUrl().toString());
                    }

                    // The same counts and session go to GlobalClass and to AppPreferences, so the
                    // in-memory and stored copies match.
                    globalClass.setWishlistCount(wishlistItemCount);
                    globalClass.setCartSessionData(sessionData);
                    globalClass.setCartCount(cartItemCount);


                    AppPreferences.setCartItemCount(activity, cartItemCount);
                    AppPreferences.setWishlistItemCount(activity, wishlistItemCount);
                    AppPreferences.setCartSessionData(activity, sessionData);
                    affterLogin();
                } else if (status.equalsIgnoreCase("failure")) {
                    // The server's failure message is shown and no state is changed.
                    Toast.makeText(activity, message.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception ex) {
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(activity, "", "FragmentLogin", "validateUserAccountAfterGoogleLogin", ex.getMessage());
        }
    }

    /**
     * Handles the email login reply. Success is stored by storeEmailLogin and then affterLogin
     * runs. "failure" shows the server message, and any other status shows a fixed English
     * message.
     */
    private void handleLoginResponse(String responseString, String email){
        try {
            hideProgress();
            JSONObject jsonObject = new JSONObject(responseString);

            String installModuleValue = jsonObject.getString("install_module");
            if (!installModuleValue.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(getActivity(),installModuleValue.toString().trim());
            }
            else {
                // Fails early when the response has no login_user object
                jsonObject.getJSONObject("login_user");
                // status and message come from the same login_user object that the line above
                // already required.
                String status = jsonObject.getJSONObject("login_user").getString("status");
                String message = jsonObject.getJSONObject("login_user").getString("message");
                if (status.equalsIgnoreCase("success")) {
                    storeEmailLogin(activity, globalClass, jsonObject, email);
                    affterLogin();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Something went wrong with login process.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e){
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(
                    activity,
                    CommonHelper.getUserEmail(getActivity().getApplicationContext()),
                    "FragmentLogin",
                    "onLogin_Click",
                    e.getMessage());
        }
    }

    /**
     * Stores the e-mail login of a login_user reply (SignupFragment's too): the login flags, the
     * counts and the cart session.
     */
    static void storeEmailLogin(FragmentActivity activity, GlobalClass globalClass, JSONObject jsonObject, String email) throws JSONException {
        // Both counts and the session are read before any preference or GlobalClass field is
        // written. A bad reply throws out of this method with the previous state intact.
        int fWishlistItemCount = Integer.parseInt(jsonObject.getJSONObject("login_user").getString("wishlist_count"));

        String sessionData = jsonObject.getJSONObject("login_user").getString("session_data");
        int cartItemCount = Integer.parseInt(jsonObject.getJSONObject("login_user").getString("cart_count"));

        // Registered user is the only login kind set true. The Facebook, Google and guest flags
        // are cleared.
        AppPreferences.setLoggedIn(activity, true);
        AppPreferences.setRegisteredUserLoggedIn(activity,true);
        AppPreferences.setLoginUserEmail(activity, email);
        // An email login has no profile picture, so any stored image URI is cleared.
        AppPreferences.setLoginUserImageUri(activity,"");
        AppPreferences.setFacebookLoggedIn(activity,false);
        AppPreferences.setGoogleLoggedIn(activity,false);
        AppPreferences.setGuestLoggedIn(activity,false);

        globalClass.setFacebookLogin(false);
        globalClass.setGoogleLogin(false);
        globalClass.setGuestUser(false);
        globalClass.setLoggedIn(true);
        globalClass.setEmailLogin(true);
        globalClass.setUserEmail(email);
        globalClass.setUserImageUrl("");
        globalClass.setWishlistCount(fWishlistItemCount);
        globalClass.setCartSessionData(sessionData);
        globalClass.setCartCount(cartItemCount);


        AppPreferences.setCartItemCount(activity, cartItemCount);
        AppPreferences.setWishlistItemCount(activity, fWishlistItemCount);
        AppPreferences.setCartSessionData(activity, sessionData);
    }

    /**
     * Sends the Facebook user's email and names to the social login route, just as
     * validateGoogleAccount does. The reply goes to handleFacebookLoginResponse, and a network
     * error only hides the progress dialog.
     */
    private void validateFacebookAccount(final String email,final String firstName,final String lastName) {
        showProgress();
        Map<String, String> headerParams = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", buildGuestUserJson(email, firstName, lastName));
        params.put("session_data", globalClass.getCartSessionData());

        NetworkModel networkModel = new NetworkModel(activity);
        networkModel = networkModel
                .setURL(AppConstants.routeSocialLogin)
                .setActivity(getActivity())
                .setHeaderParams(headerParams)
                .setParams(params)
                .setMessage("FragmentLogin.java - validateUserAccountAfterFacebookLogin - Validate facebook login")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        handleFacebookLoginResponse(responseString, email);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                    }
                });
        VolleySingleton.getInstance(getActivity().getApplicationContext())
                .sendRequest(networkModel);
    }

    /**
     * Returns a JSON object string with 16 keys. email, first_name and last_name come from the
     * arguments, user_type is "guest", social_login is "yes" and every other field is an empty
     * string. If building fails with a JSONException, the empty string is returned instead.
     */
    private String buildGuestUserJson(final String email,final String firstName,final String lastName){
        String guestUserJson = "";
        JSONObject guestUser = new JSONObject();
        String JSONEmail = email;
        String JSONUserType = "guest";
        String JSONFirstName = firstName;
        String JSONLastName = lastName;
        String JSONTelephone = "";
        String JSONAddress1 = "";
        String JSONAddress2 = "";
        String JSONCity = "";
        String JSONFax = "";
        String JSONCompany = "";
        String JSONPostcode = "";
        String JSONPassword = "";
        String JSONConfirm = "";
        String JSONZoneId = "";
        String JSONCountryId = "";
        String JSONSocialLogin = "yes";


        try {
            // org.json's put removes the key when the value is null, so a null email or name
            // leaves that key out rather than sending null.
            guestUser.put("email",JSONEmail);
            guestUser.put("user_type",JSONUserType);
            guestUser.put("first_name",JSONFirstName);
            guestUser.put("last_name",JSONLastName);
            guestUser.put("telephone",JSONTelephone);
            guestUser.put("address_1",JSONAddress1);
            guestUser.put("address_2",JSONAddress2);
            guestUser.put("city",JSONCity);
            guestUser.put("fax",JSONFax);
            guestUser.put("company",JSONCompany);
            guestUser.put("postcode",JSONPostcode);
            guestUser.put("password",JSONPassword);
            guestUser.put("confirm",JSONConfirm);
            guestUser.put("zone_id",JSONZoneId);
            guestUser.put("country_id",JSONCountryId);
            guestUser.put("social_login",JSONSocialLogin);
            guestUserJson = guestUser.toString();
        }
        catch (JSONException je){

        }
        return guestUserJson;
    }

    /**
     * Like handleGoogleLoginResponse, except that Facebook becomes the active login kind. The
     * stored image URI is not touched here, because the Graph callback in startFacebookLogin
     * writes it. A status other than success or failure shows nothing.
     */
    private void handleFacebookLoginResponse(String responseString, final String email){
        try {
            hideProgress();
            JSONObject jsonObject = new JSONObject(responseString);

            String installModuleValue = jsonObject.getString("install_module");
            if (!installModuleValue.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(getActivity(),installModuleValue.toString().trim());
            }
            else {
                String status = jsonObject.getJSONObject("login_user").getString("status");
                String message = jsonObject.getJSONObject("login_user").getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // Parsed before any state is written, so a NumberFormatException reaches the
                    // catch with nothing half-stored.
                    int fWishlistItemCount = Integer.parseInt(jsonObject.getJSONObject("login_user").getString("wishlist_count"));
                    String sessionData = jsonObject.getJSONObject("login_user").getString("session_data");
                    int cartItemCount = Integer.parseInt(jsonObject.getJSONObject("login_user").getString("cart_count"));

                    AppPreferences.setLoggedIn(activity, true);
                    AppPreferences.setFacebookLoggedIn(activity,true);
                    AppPreferences.setLoginUserEmail(activity, email);
                    AppPreferences.setGoogleLoggedIn(activity,false);
                    AppPreferences.setGuestLoggedIn(activity,false);
                    AppPreferences.setRegisteredUserLoggedIn(activity,false);
                    globalClass.setGoogleLogin(false);
                    globalClass.setGuestUser(false);
                    globalClass.setEmailLogin(false);
                    globalClass.setLoggedIn(true);
                    globalClass.setFacebookLogin(true);
                    globalClass.setUserEmail(email);
                    globalClass.setSocialEmail(email);
                    globalClass.setWishlistCount(fWishlistItemCount);
                    globalClass.setCartSessionData(sessionData);
                    globalClass.setCartCount(cartItemCount);
                    AppPreferences.setCartItemCount(activity, cartItemCount);
                    AppPreferences.setWishlistItemCount(activity, fWishlistItemCount);
                    AppPreferences.setCartSessionData(activity, sessionData);
                    affterLogin();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(activity, "", "FragmentLogin", "validateUserAccountAfterFacebookLogin", ex.getMessage());
        }
    }

    /**
     * Returns true only for a non-empty string that CommonHelper.isValidEmail accepts. Each
     * rejection shows its own toast: one for an empty value and one for a badly formed address.
     */
    private boolean isValidEmail(String email){
        boolean status=false;
        if(!email.isEmpty()) {
            if (CommonHelper.isValidEmail(email)) {
                status=true;
            } else {
                Toast.makeText(activity, R.string.app_text_msg_enter_valid_email, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_enter_email), Toast.LENGTH_SHORT).show();
        }
        return status;
    }

    /**
     * Needs at least 3 characters after the caller's trim. For example, "ab" is rejected with the
     * short-password toast, while "abc" passes. An empty string gets the enter-password toast
     * instead.
     */
    private boolean isValidPassword(String password){
        boolean status=false;
        if(!password.isEmpty()) {
            if(password.length()>2)
                status=true;
            else
                Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_password_characters_less_than_3), Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity,R.string.app_text_msg_enter_password), Toast.LENGTH_SHORT).show();
        }
        return status;
    }

    /**
     * Chooses the post-login step from the arguments and then always finishes the host activity. A
     * wishlist target with a pending product adds that product. A MainActivity target starts
     * MainActivity. Every other case, including an empty target, fetches shipping addresses.
     */
    private void affterLogin(){
        Class successActivity = null;
        if(successActivityName!=null){
            try {
                // If the class cannot be found, successActivity stays null. Only the MainActivity
                // branch uses it.
                successActivity = Class.forName(successActivityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Both conditions are needed. For example, a pending product with a MainActivity target
        // starts MainActivity and does not add the product.
        if(productToWishlist.isEmpty()==false&&successActivityName.equalsIgnoreCase("com.jalberio.prestashopgenericapp.WishlistActivity")){
            CommonHelper.addProductToWishlist(getContext().getApplicationContext(),activity,productToWishlist);
        }
        else if(successActivityName.equalsIgnoreCase("com.jalberio.prestashopgenericapp.MainActivity")){
            startActivity(new Intent(activity, successActivity));
        }
        else {
            CommonHelper.fetchShippingAddresses(getContext().getApplicationContext(),activity);
        }
        // Runs after every branch, so the login screen closes whichever step was taken.
        activity.finish();
    }

    /**
     * Does nothing when no view has focus. hideResetPanel also hides the keyboard through the
     * fragment's root window token.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the Google client only when none exists yet, so later calls on the same fragment
     * reuse it. requestEmail makes the signed-in account carry the email that
     * handleGoogleSignInResult passes on. enableAutoManage ties the client to the activity's
     * lifecycle under client id 0.
     */
    public void setupGoogleClient(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, 0 /* clientId */, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    /**
     * The sign-in result comes back through onActivityResult under the same request code, 9001.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * Starts the Facebook login and registers the callback on the shared CallbackManager. The
     * callback only fires once onActivityResult forwards the result. On success a Graph "me"
     * request fetches the fields named below, and its reply drives validateFacebookAccount.
     */
    private void startFacebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject object, GraphResponse response) {
                                // Without an email no request is sent and only a toast is shown,
                                // because the social login route is keyed by email.
                                if(object.has("email")){
                                    try {
                                        final String email = object.getString("email");
                                        // Missing names are filled in. With no first_name, the
                                        // first name is "fb user". With no last_name, the last
                                        // name repeats the first name. For example, a reply with
                                        // only an email gives "fb user" twice.
                                        final String firstName = object.has("first_name") ? object.getString("first_name") : "fb user";
                                        final String lastName = object.has("last_name") ? object.getString("last_name") : firstName;
                                        // The login request goes out before the picture is read,
                                        // so a missing or malformed picture only skips the image
                                        // and name preferences.
                                        validateFacebookAccount(email, firstName, lastName);
                                        try {
                                            // Reads the URL from the nested picture.data.url
                                            // object of the Graph reply.
                                            String uri = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                            AppPreferences.setLoginUserImageUri(activity,uri);
                                            AppPreferences.setLoginUserName(activity, firstName + " " + lastName);
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(activity, "Something went wrong with facebook login. Please try again", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                                else{
                                    Toast.makeText(activity, "Something went wrong with facebook login. Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // These requested fields match the keys read in onCompleted above.
                        parameters.putString("fields", "first_name, last_name, email, picture");
                        graphRequest.setParameters(parameters);
                        // executeAsync returns at once. onCompleted runs when the Graph reply
                        // arrives.
                        graphRequest.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(activity, "Facebook login has been cancelled.", Toast.LENGTH_SHORT).show();
                        Log.e("dd", "facebook login canceled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(activity, "Facebook Login Failure: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e("dd", "facebook login failed error");
                    }
                });
    }

    /**
     * Trims both inputs and validates the email first. Because && stops early, an invalid email
     * shows only the email toast and the password is not checked. A valid pair is posted with the
     * cart session, and the reply goes to handleLoginResponse.
     */
    private void setupLoginButton(){
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                final String email = emailEditText.getText().toString().trim();
                final String password = passwordEditText.getText().toString().trim();

                boolean emailIsValid=isValidEmail(email);

                if(emailIsValid==true&&isValidPassword(password)==true){
                    showProgress();
                    Map<String, String> headerParams = null;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("password", password);
                    // The current cart session is sent with the credentials, as the social logins
                    // do.
                    params.put("session_data", globalClass.getCartSessionData());

                    NetworkModel networkModel = new NetworkModel(activity);
                    networkModel = networkModel
                            .setURL(AppConstants.routeLogin)
                            .setActivity(getActivity())
                            .setHeaderParams(headerParams)
                            .setParams(params)
                            .setMessage("FragmentLogin.java - onLogin_Click - Normal Login")
                            .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                                @Override
                                public void onSuccess(String responseString) {
                                    handleLoginResponse(responseString, email);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    hideProgress();
                                }
                            });
                    VolleySingleton.getInstance(getActivity().getApplicationContext())
                            .sendRequest(networkModel);
                }
            }
        });
    }

    /**
     * A tap on the panel layout itself closes it.
     */
    private void setupResetPanelCloseListener(){
        resetPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideResetPanel();
            }
        });
    }

    /**
     * Validates the trimmed reset email and, if it is valid, posts it to the forgot-password
     * route. The reply goes to handleResetPasswordResponse, which closes the panel and clears the
     * field on success.
     */
    private void setupResetPasswordButton(){
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                boolean emailIsValid=isValidEmail(forgetPasswordEmailText.getText().toString().trim());
                if(emailIsValid==true){
                    showProgress();
                    Map<String, String> headerParams = null;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", forgetPasswordEmailText.getText().toString().trim());
                    NetworkModel networkModel = new NetworkModel(activity);
                    networkModel = networkModel
                            .setURL(AppConstants.routeForgotPassword)
                            .setActivity(getActivity())
                            .setHeaderParams(headerParams)
                            .setParams(params)
                            .setMessage("FragmentLogin.java - onResetPasswordButton_Click - Reset Password")
                            .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                                @Override
                                public void onSuccess(String responseString) {
                                    handleResetPasswordResponse(responseString);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    hideProgress();
                                }
                            });
                    VolleySingleton.getInstance(getActivity().getApplicationContext())
                            .sendRequest(networkModel);
                }
            }
        });
    }

    /**
     * Shows the reset panel and plays the bottom_up animation on it. hideResetPanel reverses this
     * with bottom_down.
     */
    private void setupForgotPasswordButton(){
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPasswordLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
                resetPasswordLayout.startAnimation(animation);
                animation.setDuration(AppConstants.animationDuration);
            }
        });
    }

    /**
     * Required by the interface that enableAutoManage uses in setupGoogleClient. A connection
     * failure triggers no action here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hides the panel with the bottom_down animation and hides the keyboard twice. hideKeyboard
     * covers a focused field, and the second call uses the fragment's root window token, so it
     * also works when nothing has focus.
     */
    public void hideResetPanel() {
        hideKeyboard();
        resetPasswordLayout.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
        resetPasswordLayout.startAnimation(animation);
        animation.setDuration(AppConstants.animationDuration);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * These view fields are assigned in onCreateView and used by the listeners and response
     * handlers afterwards.
     */
    private EditText emailEditText;
    private EditText passwordEditText;
    public Button loginButton,resetPasswordButton;
    /**
     * Created on the first showProgress call and reused for every later request.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until setupGoogleClient runs. startGoogleSignIn needs it to build the sign-in
     * intent.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created in onCreateView. It is shared by the callback registration in startFacebookLogin and
     * the forwarding in onActivityResult.
     */
    private CallbackManager callbackManager;
    public LinearLayout facebookLoginLayout,googleLoginLayout;
    public TextView facebookButtonText,googleButtonText,forgotPasswordText,forgetPasswordEmailText,socialAccountText,headingForgetPasswordText,messageForgetPasswordText;
    RelativeLayout resetPasswordLayout;

    /**
     * Creates the indeterminate dialog once with a fixed "Loading" message, then shows it on every
     * call.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading");
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is not showing, so every handler and error callback
     * can call it without checks.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
