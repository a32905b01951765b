/*
 * Shows a logged-in customer's account screen: it fetches the order history, renders each order as
 * an OrderHeadingFragment, and fills the header, edit fields and title radio buttons from the same
 * response. A popup menu switches between three views: a sliding bottom panel for editing personal
 * details, a list of shipping addresses shown as AddressFragments, and a fresh reload of the
 * orders. Every network call builds a NetworkModel, sends it through VolleySingleton, and hands
 * the raw JSON string to a handle...Response method, which checks install_module before parsing
 * with Gson. View fields are bound in onCreate only when the network is available, and the other
 * methods use them after that binding. The fields orderId, orderPlacedStatus, activityFragment,
 * selectedFragmentTag and responseReceived carry state between the intent extras, the response
 * handlers and the navigation handlers.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RoundedCornersTransform;
import com.jalberio.prestashopgenericapp.fragments.AddressFragment;
import com.jalberio.prestashopgenericapp.fragments.OrderHeadingFragment;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.SignUp.Titles;
import com.jalberio.prestashopgenericapp.models.order_history.Main_Order_History;
import com.jalberio.prestashopgenericapp.models.order_history.Order_history;
import com.jalberio.prestashopgenericapp.models.order_history.Personal_info;
import com.jalberio.prestashopgenericapp.models.shipping_address.Main_Shipping_Address;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.facebook.Profile;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an Activity class to show the order history of the customer
 **/
public class OrderHistoryActivity extends FragmentActivity {

    /**
     * Application context, set in onCreate and cast to GlobalClass there. It is used for toasts,
     * localized strings, preferences and Picasso, so none of these hold a reference to the
     * activity itself.
     */
    private Context appContext;
    /**
     * Same object as appContext, seen as GlobalClass. It supplies the Facebook-login flag and the
     * social photo URL that loadPersonalInfo reads.
     */
    GlobalClass globalApp;

    /**
     * All view fields below are assigned only in the online branch of onCreate. When the screen
     * opens without a network they stay null, which is why onBackPressed checks updateDetailsPanel
     * for null before using it.
     */
    ImageView profileImage, menuIcon;
    RelativeLayout updateDetailsPanel;
    TextView nameText, emailText, personalDetailTitle, passwordTitle, emptyOrderText;
    EditText firstNameField,lastNameField,currentPasswordField,newPasswordField,confirmPasswordField;
    LinearLayout orderContainer,shippingAddressContainer,userDetailsLayout,titlesLayout,emptyOrderLayout,addNewAddressLayout;
    Button cancelButton, saveButton;
    ImageButton addAddressButton;
    ProgressBar progressBar;
    ScrollView scrollView;
    // Set once a server response has been handled
    private boolean responseReceived =  false;
    /**
     * Sent as order_id by both order requests. Nothing in this class assigns it, so those requests
     * send the empty string unless the public field is set from elsewhere.
     */
    public String orderId = "";
    /**
     * orderPlacedStatus comes from the "orderPlaced" extra. selectedFragmentTag ends up holding
     * either the tag of the last order fragment added or the tag of the first shipping-address
     * fragment, whichever list was built most recently.
     */
    public String orderPlacedStatus = "", selectedFragmentTag = "";
    /**
     * Comes from the "activityFragment" extra and is null when that extra is absent. The value
     * "Shipping Address", compared case-insensitively, makes parseOrderHistory load addresses
     * instead of orders.
     */
    public String activityFragment;

    // Attach each fragment for each order to the container
    private void addOrderFragment(Order_history order, String orderId) {
        // Each call opens and commits its own transaction, so fragments are added to the container
        // in call order. commit() schedules the add for a later main-thread pass rather than
        // attaching the fragment at once.
        FragmentTransaction orderFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment newOrderFragment = new OrderHeadingFragment();
        Bundle args = new Bundle();
        // The order travels to the fragment as a Serializable under the key "orderDetails". The
        // tag uses the prefix "orderHeadingfragment_" plus the order id, so an order with id 12
        // gets the tag "orderHeadingfragment_12", the same string built for selectedFragmentTag.
        args.putSerializable("orderDetails", order);
        newOrderFragment.setArguments(args);
        orderFragmentTransaction.add(orderContainer.getId(), newOrderFragment, "orderHeadingfragment_" + orderId);
        orderFragmentTransaction.commit();
    }

    // Load the customer information
    private void loadPersonalInfo(Personal_info personalInfo) {
        // The header shows the first and last name joined by one space. The two edit fields are
        // prefilled with the same values, so the update panel opens with the current data already
        // in place.
        nameText.setText(personalInfo.getFirstname() + " " + personalInfo.getLastname());
        firstNameField.setText(personalInfo.getFirstname());
        lastNameField.setText(personalInfo.getLastname());

        // The custom profile image is loaded only for a Facebook login; otherwise the bundled default
        // image is always shown.
        if (globalApp.isFacebookLogin()) {
            Profile.getCurrentProfile();
            // A non-blank stored image URI is used for the profile picture; otherwise Picasso is
            // given the social account's photo URL. In both cases a failed load falls back to
            // default_profile through error().
            if (AppPreferences.getLoginUserImageUri(appContext) !=  null  &&
                    !AppPreferences.getLoginUserImageUri(appContext).trim().isEmpty()) {
                // The stored URI is trimmed before loading. fit() sizes the decoded image to the
                // ImageView's bounds, and tag(appContext) groups the request under the application
                // context so that Picasso can pause or cancel it by that tag.
                Picasso.with(appContext).load(AppPreferences.getLoginUserImageUri(appContext).trim())
                        .transform(new RoundedCornersTransform(10, 0)).placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile).fit().tag(appContext).into(profileImage);
            } else {
                // Used when the stored URI is null or blank, for example "   ", which trims to
                // empty.
                Picasso.with(appContext).load(globalApp.getSocialPhotoUrl())
                        .transform(new RoundedCornersTransform(10, 0)).placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile).fit().tag(appContext).into(profileImage);
            }
        } else {
            // Load default image
            Picasso.with(appContext).load(R.drawable.default_profile).transform(new RoundedCornersTransform(10, 0))
                    .placeholder(R.drawable.default_profile).error(R.drawable.default_profile).fit().tag(appContext)
                    .into(profileImage);
        }
    }

    // Attach each fragment for each Shipping address to the container
    private void addShippingAddressFragment(Shipping_address address) {
        // Arguments mark the fragment with fragmentActivity "OrderHistoryShippingAddress" and pass
        // the address as a Serializable. The tag is "ShippingAddress_" plus the address id, the
        // same form that parseShippingAddresses stores in selectedFragmentTag.
        FragmentTransaction shippingAddressFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment newShippingAddressFragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putString("fragmentActivity", "OrderHistoryShippingAddress");
        args.putSerializable("shippingAddress", address);
        newShippingAddressFragment.setArguments(args);
        shippingAddressFragmentTransaction.add(shippingAddressContainer.getId(), newShippingAddressFragment,
                "ShippingAddress_" + address.getId_shipping_address());
        shippingAddressFragmentTransaction.commit();
    }

    // Add the radio buttons for Titles
    private void addTitleRadioButtons(Titles[] titles, String userTitle) {
        // The group is tagged "titles" so that getSelectedTitle can find it later by searching the
        // whole window. Only parseOrderHistory calls this method, and only the first order fetch
        // reaches that method, so one group is normally added; refreshes go through
        // renderOrderHistory, which leaves the titles alone.
        final RadioGroup rg =  new RadioGroup(appContext);
        rg.setTag("titles");
        rg.setOrientation(RadioGroup.HORIZONTAL);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 means the selection was cleared, and then nothing is done.
                // Otherwise the loop forces every child's checked state to agree with checkedId,
                // so exactly the matching button stays checked.
                if (checkedId > -1) {
                    for (int i=0;i<group.getChildCount();i++) {
                        // rg is the same group that the callback receives, so indexing children by
                        // position here matches group.getChildCount().
                        RadioButton rb = (RadioButton) rg.getChildAt(i);
                        if (rb != null) {
                            if (checkedId == rb.getId()) {
                                rb.setChecked(true);
                            } else {
                                rb.setChecked(false);
                            }
                        }
                    }
                }
            }
        });
        // index becomes each button's view id, so three titles get the ids 0, 1 and 2. These ids
        // only need to be unique inside the group, because getSelectedTitle looks the checked id
        // up with rg.findViewById.
        int index = 0;
        for (Titles title : titles) {
            // Create each radio button
            RadioButton rb =  new RadioButton(appContext);
            // The title whose id equals the user's gender value, compared case-insensitively,
            // starts checked. RadioGroup records a child that is already checked when it is added,
            // so getCheckedRadioButtonId reports that title without any click.
            if (title.getId().equalsIgnoreCase(userTitle)) {
                rb.setChecked(true);
            }
            rb.setPadding(5,5,5,5);
            rb.setId(index);
            rb.setText(title.getLabel());
            rb.setTextColor(ContextCompat.getColor(appContext,R.color.dark_black));
            // The tag keeps the title id rather than the label. getSelectedTitle returns this tag,
            // and saveUserDetails sends it as "title".
            rb.setTag(title.getId());
            rg.addView(rb);
            index++;
        }
        titlesLayout.addView(rg);
    }

    // Function to validate if field is empty
    private boolean validateRequired(EditText editText) {
        // Trimming makes whitespace-only input count as empty. The error text here is the literal
        // "Required", and a passing field has any earlier error cleared.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("Required");
            return false;
        } else {
            editText.setError(null);
        }
        return true;
    }

    // Function to validate if passwords match
    private boolean validatePasswordMatch(EditText newPassword, EditText confirmNewPassword) {
        // Both values are trimmed before they are compared, and two empty fields pass, so changing
        // the password is optional. Examples: "abc" and "" flags the confirm field; "" and "abc"
        // flags the new field; "abc" and "abd" flags the confirm field and shows a toast; "" and
        // "" returns true.
        String password = newPassword.getText().toString().trim();
        String cnfrmPassword = confirmNewPassword.getText().toString().trim();

        if (!password.isEmpty() && cnfrmPassword.isEmpty()) {
            confirmNewPassword.setError(CommonHelper.getLocalizedString(appContext, R.string.app_text_required));
            return false;
        } else if (password.isEmpty() && !cnfrmPassword.isEmpty()) {
            newPassword.setError(CommonHelper.getLocalizedString(appContext, R.string.app_text_required));
            return false;
        } else if (!password.equals(cnfrmPassword)) {
            confirmNewPassword.setError(CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_pass_not_matched));
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_pass_not_matched), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            confirmNewPassword.setError(null);
            newPassword.setError(null);
            return true;
        }
    }

    // Handle the response for Order Details
    private void handleOrderDetailsResponse(String result) {
        // responseReceived is set before any parsing, so even a failure status or malformed JSON
        // enables Home navigation in onOptionsItemSelected. getString throws when install_module,
        // status or message is missing; the catch then shows a toast and logs the error, but
        // leaves the progress bar as it was.
        try {
            responseReceived = true;
            JSONObject outputJObj = new JSONObject(result);
            String installModule = outputJObj.getString("install_module");

            // A non-empty install_module text takes priority over status. The warning dialog is
            // shown and the method returns without changing the progress bar or the order
            // container.
            if (!installModule.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.toString().trim());
            } else {
                String status = outputJObj.getString("status");
                String message = outputJObj.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    // The congratulations dialog appears only when the screen was opened with
                    // orderPlaced set to "success". Clearing the field right after means a later
                    // successful response does not show the dialog again.
                    if (orderPlacedStatus.equalsIgnoreCase("success")) {
                        showOrderPlacedDialog();
                        orderPlacedStatus = "";
                    }
                    // Now parse the result and show to user
                    parseOrderHistory(result.toString());
                } else if(status.equalsIgnoreCase("failure")) {
                    CommonHelper.showFailureDialog(this, appContext, message);
                } else {
                    Toast.makeText(appContext, AppConstants.genericErrorMessage, Toast.LENGTH_SHORT).show();
                }
                // This runs for the success, failure and unknown-status branches alike. It reveals
                // the order container and hides the spinner once the response has been handled.
                orderContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (final Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext),
                    "OrderHistoryActivity", "showOrderDetails", e.getMessage());
        }
    }

    // Fetch the order history for the logged in user
    private void fetchOrderDetails() {
        // The same three parameters are sent by refreshOrderDetails. The two methods differ only
        // in the log message and in the handler that receives the response. This one is called
        // once, from onCreate.
        HashMap<String,String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(appContext));
        params.put("user_type", "registered");
        params.put("order_id", orderId);

        NetworkModel networkObj = new NetworkModel(getApplicationContext());
        // Header params are null, and the request goes to AppConstants.routeGetOrders. When the
        // request fails, onError hides both the container and the spinner without showing any
        // message, which leaves the order area empty.
        networkObj.setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeGetOrders)
                .setMessage("OrderHistoryActivity.java - showOrderDetails - Fetch the history of the order for the user")
                .setHeaderParams(null).setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleOrderDetailsResponse(result);
                    }

                    @Override
                    public void onError(VolleyError errorMessage) {
                        orderContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkObj);
    }

    // Handle the response for fetching Updated Order details
    private void handleUpdatedOrderDetailsResponse(String result) {
        // Mirrors handleOrderDetailsResponse but only rebuilds the order list through
        // renderOrderHistory. It never shows the order-placed dialog and never touches personal
        // info or titles. An unknown status shows the localized "went wrong" text instead of
        // AppConstants.genericErrorMessage.
        try {
            responseReceived = true;
            JSONObject outputJObj = new JSONObject(result);
            String installModule = outputJObj.getString("install_module");

            if (!installModule.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.toString().trim());
            } else {
                String status = outputJObj.getString("status");
                String message = outputJObj.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    renderOrderHistory(result.toString());
                } else if(status.equalsIgnoreCase("failure")) {
                    CommonHelper.showFailureDialog(this, appContext, message);
                } else {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                            Toast.LENGTH_SHORT).show();
                }
                orderContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (final Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext),
                    "OrderHistoryActivity", "showOrderDetails", e.getMessage());
        }
    }

    // Refresh Order details
    private void refreshOrderDetails() {
        // Reached from the popup menu's order-detail entry. It hides the order list, the address
        // list and the add-address row, and shows the spinner until
        // handleUpdatedOrderDetailsResponse or onError runs.
        orderContainer.setVisibility(View.GONE);
        shippingAddressContainer.setVisibility(View.GONE);
        addNewAddressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String,String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(appContext));
        params.put("user_type", "registered");
        params.put("order_id", orderId);

        NetworkModel networkObj = new NetworkModel(getApplicationContext());
        networkObj.setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeGetOrders)
                .setMessage("OrderHistoryActivity.java - showUpdatedOrderDetailsOnRequest - Show Updated Order details")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleUpdatedOrderDetailsResponse(result);
                    }
                    @Override
                    public void onError(VolleyError errorMessage) {
                        orderContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkObj);
    }

    // Handle the response for fetching shipping addresses
    private void handleShippingAddressResponse(String result) {
        // Unlike the order handlers, this one never reads status or message; on any
        // non-empty-install_module response it goes straight to parsing. The add-address listener
        // is installed again on each such response, and each time it replaces the previous one.
        try {
            JSONObject outputJObj = new JSONObject(result);
            String installModule = outputJObj.getString("install_module");

            if (!installModule.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.toString().trim());
            } else {
                parseShippingAddresses(result.toString());

                // Set Add new Address button onclick - to open AddNewShippingAddress Activity
                setupAddAddressButton();
            }
            // These run after both install_module branches, so the add-address row is revealed
            // even when a warning dialog is shown. The catch branch hides only the spinner.
            addNewAddressLayout.setVisibility(View.VISIBLE);
            shippingAddressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (final Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext),
                    "ShippingAddressActivity", "getShippingAddresses", e.getMessage());
            progressBar.setVisibility(View.GONE);
        }
    }

    // On click of Menu-button, open a popup menu
    private void setupMenuButton() {
        // A new PopupMenu is built on each click. The first three items of popup_menu_my_account
        // get localized titles, so that menu resource must contain at least three items, in the
        // order personal details, shipping addresses and order detail.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(appContext, menuIcon);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu_my_account, popup.getMenu());
                popup.getMenu().getItem(0).setTitle(CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_personal_details));
                popup.getMenu().getItem(1).setTitle(CommonHelper.getLocalizedString(appContext, R.string.app_text_shipping_addresses));
                popup.getMenu().getItem(2).setTitle(CommonHelper.getLocalizedString(appContext, R.string.app_text_order_detail));
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their title text rather than by item id, so the
                        // three localized strings must differ from one another. For example,
                        // tapping the item titled with app_text_shipping_addresses calls
                        // fetchShippingAddresses. Every click returns true, whether or not a title
                        // matched.
                        if (item.getTitle().toString().equalsIgnoreCase(CommonHelper.getLocalizedString(appContext,
                                R.string.app_text_msg_personal_details))) {
                            showUpdatePanel();
                        } else if (item.getTitle().toString().equalsIgnoreCase(CommonHelper.getLocalizedString(appContext,
                                R.string.app_text_shipping_addresses))) {
                            fetchShippingAddresses();
                        } else if (item.getTitle().toString().equalsIgnoreCase(CommonHelper.getLocalizedString(appContext,
                                R.string.app_text_order_detail))) {
                            refreshOrderDetails();
                        }
                        return true;
                    }
                });
                popup.show(); //showing popup menu
            }
        });
    }

    // Parse the response and display the Shipping Address fragments
    private void parseShippingAddresses(String response) {
        // Only JSONException is caught here. An exception thrown while Gson maps the response, or
        // a null address array, propagates up to the catch in handleShippingAddressResponse.
        try {
            // Parsing into a JSONObject and calling toString again rejects malformed text before
            // Gson maps the whole response onto Main_Shipping_Address.
            JSONObject jobj = new JSONObject(response);

            Gson gson = new Gson();
            Main_Shipping_Address shippingAddretss = gson.fromJson(jobj.toString(), Main_Shipping_Address.class);

            // Load all Shipping Addresses
            shippingAddressContainer.removeAllViews();
            // An empty array shows the no-shipping-address message in emptyOrderLayout. The same
            // layout and text view serve the no-orders message too, so whichever list was loaded
            // last decides their content.
            if (shippingAddretss.getShipping_address().length >= 1) {
                shippingAddressContainer.setVisibility(View.VISIBLE);
                emptyOrderLayout.setVisibility(View.GONE);
                emptyOrderText.setText("");
                int index = 0;
                for (Shipping_address address : shippingAddretss.getShipping_address()) {
                    addShippingAddressFragment(address);
                    // Only the first address's tag is stored. For addresses with ids 7 and 9,
                    // selectedFragmentTag becomes "ShippingAddress_7".
                    if (index == 0) {
                        selectedFragmentTag = "ShippingAddress_" + address.getId_shipping_address();
                    }
                    index++;
                }
            }
            else {
                shippingAddressContainer.setVisibility(View.GONE);
                emptyOrderLayout.setVisibility(View.VISIBLE);
                emptyOrderText.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_no_shipping_address));
            }
        } catch (JSONException e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext),
                    "ShippingAddressActivity", "parseResult", e.getMessage());
        }
    }

    // Close the Update Details Panel when it is clicked
    private void setupCloseUpdatePanel() {
        // The listener sits on the panel view itself. A tap reaches it only when no clickable
        // child, such as a button or an edit field, handles that tap first.
        updateDetailsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUpdatePanel();
            }
        });
    }

    // Handle the Save user details response from server
    private void handleSaveUserDetailsResponse(String result) {
        // On success the header name is rebuilt from the trimmed edit fields rather than from the
        // server reply, and the server's message is shown. The three password fields are cleared
        // after every handled status, but stay as typed on an install_module warning or an
        // exception.
        try {
            JSONObject outputJObj = new JSONObject(result);
            String installModule = outputJObj.getString("install_module");

            if (!installModule.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.toString().trim());
            } else {
                String status = outputJObj.getString("status");
                String message = outputJObj.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    nameText.setText(firstNameField.getText().toString().trim() + " " + lastNameField.getText().toString().trim());
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    hideUpdatePanel();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
                currentPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
            }
        } catch (final Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext),
                    "OrderHistoryActivity", "saveUserDetails", e.getMessage());
        }
    }

    // Close the Update-details panel
    private void setupCancelButton() {
        // Cancel only hides the panel. Any text already typed stays in the fields and will be
        // there when the panel is opened again.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUpdatePanel();
            }
        });
    }

    // Validate user details and save them on server
    private void setupSaveButton() {
        // The keyboard is hidden before validation. The && chain stops at the first failure, so an
        // empty first name marks only that field. The current password is always required, even
        // when only the name or title changes.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (validateRequired(firstNameField) && validateRequired(lastNameField) &&
                        validateRequired(currentPasswordField) && validatePasswordMatch(newPasswordField, confirmPasswordField)) {
                    // Save user details
                    saveUserDetails();
                }
            }
        });
    }

    // On click, open Add new address activity
    private void setupAddAddressButton() {
        // Opens AddNewShippingAddress with the same fragmentActivity marker the address fragments
        // receive. This activity is not finished and stays below the new screen.
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newAddressIntent = new Intent(appContext, AddNewShippingAddress.class);
                Bundle extras = new Bundle();
                extras.putString("fragmentActivity", "OrderHistoryShippingAddress");
                newAddressIntent.putExtras(extras);
                startActivity(newAddressIntent);
            }
        });
    }

    // Save user details on server
    private void saveUserDetails() {
        // The profile is built as one JSON object, then sent as a single string parameter
        // "personal_info", alongside the user's email.
        JSONObject jsonObj = new JSONObject();
        JSONObject children = new JSONObject();

        try {
            children.put("first_name", firstNameField.getText().toString().trim());
            children.put("last_name", lastNameField.getText().toString().trim());
            children.put("password", currentPasswordField.getText().toString().trim());
            // An empty string is sent when no title button is checked, or when the titles group
            // was never added.
            children.put("title", getSelectedTitle());
            children.put("new_password", newPasswordField.getText().toString().trim());
            children.put("cnfrm_password", confirmPasswordField.getText().toString().trim());
            String personalInfo =  children.toString();
            String url =  AppPreferences.getViewStoreUrl(appContext) + AppConstants.routeRegisterUser +
                    CommonHelper.getApiVersion(appContext);

            HashMap<String, String> params = new HashMap<>();
            params.put("personal_info", personalInfo);
            params.put("email", CommonHelper.getUserEmail(appContext));

            NetworkModel networkObj = new NetworkModel(getApplicationContext());
            // The request goes to AppConstants.routeUpdateProfile, and
            // handleSaveUserDetailsResponse receives the reply. onError only hides the progress
            // bar.
            networkObj.setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeUpdateProfile)
                    .setMessage("OrderHistoryActivity.java - saveUserDetails - Register user")
                    .setHeaderParams(null).setParams(params)
                    .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            handleSaveUserDetailsResponse(result);
                        }
                        @Override
                        public void onError(VolleyError errorMessage) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            VolleySingleton.getInstance(appContext).sendRequest(networkObj);
        } catch (Exception e) {
            // The raw exception message is shown in the toast here, instead of the localized "went
            // wrong" text the other handlers use.
            Toast.makeText(appContext, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // Get the title of the selected Title in radio-button
    private String getSelectedTitle() {
        // Searches the whole window for the group tagged "titles". The checked id is then resolved
        // inside that group, so the small ids 0, 1 and 2 set in addTitleRadioButtons are enough.
        // Example: with the second title checked, the id is 1 and that button's tag, the title id,
        // is returned.
        RadioGroup rg =  (RadioGroup) getWindow().getDecorView().findViewWithTag("titles");
        if (rg !=  null) {
            RadioButton rb = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
            if (rb != null) {
                return rb.getTag().toString();
            }
        }
        return "";
    }

    // Hide the keyboard
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Show the Order placed dialog
    private void showOrderPlacedDialog() {
        // White title, content and button text are drawn on a light_green background. The only
        // button is the positive one and it has no callback, so pressing it just dismisses the
        // dialog.
        new MaterialDialog.Builder(this).title(CommonHelper.getLocalizedString(appContext,
                R.string.app_text_congratulations)).titleColorRes(R.color.white).content(CommonHelper.getLocalizedString(appContext,
                R.string.app_text_msg_order_placed_email)).contentColorRes(R.color.white)
                .backgroundColor(ContextCompat.getColor(appContext,
                R.color.light_green)).positiveText(CommonHelper.getLocalizedString(appContext,
                R.string.app_text_text_okay)).positiveColorRes(R.color.white).show();
    }

    // Get the shipping addresses on server
    public void fetchShippingAddresses()  {
        // Public, and called from both the popup menu and parseOrderHistory. It hides the order
        // list but not the add-address row, and it sends no order_id. If the request fails, only
        // the spinner is hidden, so both lists stay hidden.
        orderContainer.setVisibility(View.GONE);
        shippingAddressContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String,String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(appContext));
        params.put("user_type", "registered");

        NetworkModel networkObj = new NetworkModel(getApplicationContext());
        networkObj.setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeGetCustomerAddress)
                .setMessage("OrderHistoryActivity.java - getShippingAddresses - Get Shipping Address")
                .setHeaderParams(null).setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleShippingAddressResponse(result);
                    }
                    @Override
                    public void onError(VolleyError errorMessage) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkObj);
    }

    // Parse and display the result for Order History
    public void parseOrderHistory(String response)  {
        try {
            // The replacements run in order: "&quot;" becomes the JSON escape \" first, then "&amp;"
            // becomes "&". For example "A &amp; B" becomes "A & B", while "&amp;quot;" becomes
            // "&quot;" and is not reduced further, because the first pass has already run. This
            // happens before JSON parsing, so it applies to the whole response text.
            String replacedResponse = response.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");
            // The decoded text is parsed and then serialized again, so Gson receives validated
            // JSON that it maps onto Main_Order_History.
            JSONObject jobj = new JSONObject(replacedResponse);

            Gson gson = new Gson();
            Main_Order_History orderHistoryDetails = gson.fromJson(jobj.toString(), Main_Order_History.class);

            // Load Title radio buttons
            if (orderHistoryDetails.getPersonal_info().getTitles().length > 0) {
                // The gender field of personal info decides which title starts checked. If the
                // titles array is empty, no group is added, and getSelectedTitle later returns "".
                addTitleRadioButtons(orderHistoryDetails.getPersonal_info().getTitles(),
                        orderHistoryDetails.getPersonal_info().getGender());
            }

            // Load Personal Details
            loadPersonalInfo(orderHistoryDetails.getPersonal_info());

            // Based on the selected value from side nav bar, show order history or shipping history
            if (activityFragment !=  null  &&  activityFragment.equalsIgnoreCase("Shipping Address")) {
                // In shipping mode, the orders in this response are not rendered; a second request
                // loads the addresses instead.
                fetchShippingAddresses();
            } else {
                // Load Order History
                if (orderHistoryDetails.getOrder_history().length > 0) {
                    // The container is not cleared first, because only the first fetch reaches
                    // this method. Visibility and the empty text are reset on every pass, which
                    // has the same effect as resetting them once.
                    for (Order_history order : orderHistoryDetails.getOrder_history()) {
                        orderContainer.setVisibility(View.VISIBLE);
                        emptyOrderLayout.setVisibility(View.GONE);
                        emptyOrderText.setText("");
                        // This ends as the last order's tag. With orders 12 and 15, the result is
                        // "orderHeadingfragment_15".
                        selectedFragmentTag = "orderHeadingfragment_" + order.getOrder_id();
                        addOrderFragment(order, order.getOrder_id());
                    }
                } else {
                    // An empty order array hides the container and shows the localized no-orders
                    // text in emptyOrderLayout.
                    orderContainer.setVisibility(View.GONE);
                    emptyOrderLayout.setVisibility(View.VISIBLE);
                    emptyOrderText.setText(CommonHelper.getLocalizedString(appContext,R.string.app_text_no_order_details));
                }
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext),
                    "OrderHistoryActivity", "parseResult", e.getMessage());
        }
    }

    // Show the Update Details Panel at bottom
    public void showUpdatePanel() {
        // The panel is made visible before its animation starts, so the bottom_up slide is drawn
        // on a visible view.
        updateDetailsPanel.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        updateDetailsPanel.startAnimation(anim);
        // The duration comes from AppConstants.animationDuration and is set after startAnimation
        // has been called.
        anim.setDuration(AppConstants.animationDuration);
    }

    // Re-render the Order panel with the refreshed order history
    public void renderOrderHistory(String response)  {
        // The entity decoding and parsing match parseOrderHistory. The order views are removed
        // before new fragments are added. Personal info, titles and activityFragment are ignored
        // here, so the refresh always shows orders.
        try {
            String replacedResponse = response.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");
            JSONObject jobj = new JSONObject(replacedResponse);

            Gson gson = new Gson();
            Main_Order_History orderHistoryDetails = gson.fromJson(jobj.toString(), Main_Order_History.class);

            orderContainer.removeAllViews();
            if (orderHistoryDetails.getOrder_history().length > 0) {
                for (Order_history order : orderHistoryDetails.getOrder_history()) {
                    orderContainer.setVisibility(View.VISIBLE);
                    emptyOrderLayout.setVisibility(View.GONE);
                    emptyOrderText.setText("");
                    selectedFragmentTag = "orderHeadingfragment_" + order.getOrder_id();
                    addOrderFragment(order, order.getOrder_id());
                }
            } else {
                orderContainer.setVisibility(View.GONE);
                emptyOrderLayout.setVisibility(View.VISIBLE);
                emptyOrderText.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_no_order_details));
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext),
                    "OrderHistoryActivity", "parseResult", e.getMessage());
        }
    }

    // Hide the Update Details Panel at bottom
    public void hideUpdatePanel() {
        // The keyboard is hidden before the panel disappears, so it does not stay up over a hidden
        // form. The panel is set GONE first and the bottom_down animation is started on it
        // afterwards.
        hideKeyboard();
        updateDetailsPanel.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        updateDetailsPanel.startAnimation(anim);
        anim.setDuration(AppConstants.animationDuration);
    }

    @Override
    public void onBackPressed() {
        // Back closes the update panel first. Only when the panel is hidden, or was never bound
        // because the screen opened offline, does it leave the screen and bring MainActivity
        // forward.
        if (updateDetailsPanel != null && updateDetailsPanel.getVisibility() ==  View.VISIBLE) {
            hideUpdatePanel();
        } else {
            // super.onBackPressed() finishes this activity. MainActivity is then started with
            // FLAG_ACTIVITY_CLEAR_TOP, so if an instance of it is already in the task, the
            // activities above it are removed and it is brought forward.
            super.onBackPressed();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before any findViewById call. Extras are read whether or not the
        // network is available.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        // Create the Application context
        appContext = getApplicationContext();

        // The cast requires the application class to be GlobalClass, or onCreate throws
        // ClassCastException here.
        globalApp = (GlobalClass) appContext;

        // Set the Activity title
        ActionBar actionBar = getActionBar();

        CommonHelper.setupActionBarTitleWithFallback(actionBar, OrderHistoryActivity.this, CommonHelper.getLocalizedString(appContext, R.string.app_text_account));

        CommonHelper.applyActionBarColor(appContext, actionBar);

        // Get values from the Bundle
        Bundle extras = getIntent().getExtras();
        // Each extra is copied only if its key is present, so the field defaults stay in place: ""
        // for orderPlacedStatus and null for activityFragment.
        if (extras !=  null) {
            if (extras.containsKey("orderPlaced")) {
                orderPlacedStatus = extras.getString("orderPlaced");
            }
            if (extras.containsKey("activityFragment")) {
                activityFragment = extras.getString("activityFragment");
            }
        }

        // Offline, the no-internet screen is opened and no views are bound or requested. This
        // activity stays in the back stack with its view fields still null.
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            // Get the ScrollView object and ProgressBar
            scrollView =  (ScrollView) findViewById(R.id.scrollViewProductInfo);
            progressBar =   (ProgressBar) findViewById(R.id.progressBar);

            // Get the Update user details Panel
            updateDetailsPanel = (RelativeLayout) findViewById(R.id.relativeLayoutUpdateUserDetail);

            // Get the layout objects
            userDetailsLayout =  (LinearLayout) findViewById(R.id.linearLayoutUserDetails);
            orderContainer =  (LinearLayout) findViewById(R.id.linearLayoutAddFragmentOrderProduct);
            titlesLayout = (LinearLayout) findViewById(R.id.linearLayoutTitles);
            emptyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
            shippingAddressContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentShippingAddress);
            addNewAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);

            // Get the ImageViews
            menuIcon = (ImageView) findViewById(R.id.iconMenu);
            profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);

            // Get the Button objects
            cancelButton =  (Button) findViewById(R.id.buttonCancelUserDetails);
            saveButton =  (Button) findViewById(R.id.buttonSaveUserDetails);
            addAddressButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);

            // Get the Edit-text fields
            firstNameField =  (EditText) findViewById(R.id.editTextUpdateFirstName);
            lastNameField =  (EditText) findViewById(R.id.editTextUpdateLastName);
            currentPasswordField =  (EditText) findViewById(R.id.editTextCurrentPassword);
            newPasswordField =  (EditText) findViewById(R.id.editTextNewPassword);
            confirmPasswordField =  (EditText) findViewById(R.id.editTextConfirmPassword);

            // Get the Text-views
            nameText = (TextView) findViewById(R.id.textViewUserName);
            emailText = (TextView) findViewById(R.id.textViewUserEmail);
            personalDetailTitle = (TextView) findViewById(R.id.textViewUpdatePersonalDetail);
            passwordTitle = (TextView) findViewById(R.id.textViewUpdatePassword);
            emptyOrderText = (TextView) findViewById(R.id.textViewEmptyOrder);

            // The email shown comes from CommonHelper.getUserEmail, the same value every request
            // sends, rather than from the order response.
            emailText.setText(CommonHelper.getUserEmail(appContext));
            personalDetailTitle.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_personal_details));
            firstNameField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_first_name));
            lastNameField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_last_name));
            currentPasswordField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_current_password));
            passwordTitle.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_update_password));
            newPasswordField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_new_password));
            confirmPasswordField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_confirm_password));

            CommonHelper.applyMediumFont(appContext, personalDetailTitle);
            CommonHelper.applyMediumFont(appContext, passwordTitle);

            // Apply Font-face on Button-objects
            CommonHelper.animateView(cancelButton);
            CommonHelper.animateView(saveButton);

            CommonHelper.applyButtonBackgroundDrawable(appContext, saveButton);

            CommonHelper.applyButtonBackgroundResource(appContext, userDetailsLayout);

            // Hide the order list and show loading
            orderContainer.setVisibility(View.GONE);
            // The order list stays hidden and the spinner stays visible until a handler or onError
            // changes them.
            progressBar.setVisibility(View.VISIBLE);

            // Fetch order details
            fetchOrderDetails();

            // Display and Change/Edit Menu button functionality
            setupMenuButton();

            // Close Update Details Panel
            setupCloseUpdatePanel();

            // Setup Cancel button
            setupCancelButton();

            // Setup Save Button
            setupSaveButton();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar has no option items. Selecting Home is still
        // delivered to onOptionsItemSelected.
        return true;
    }

    // On click of Home button, go to Main menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home works only after one of the two order handlers has set responseReceived; a shipping
        // response does not set it. Before that, Home falls through to the default handling in the
        // superclass.
        if (responseReceived &&  id ==  android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
