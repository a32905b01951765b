/*
 * Static helpers that an Android shop app shares across its screens: unit conversion, action bar
 * and toolbar setup, theme-based colours and fonts, dialogs, server requests for wishlist and
 * shipping addresses, session reset, logging and locale handling. Most state lives in two places
 * kept in step: the GlobalClass application object, reached by casting a passed Context, and
 * AppPreferences storage. The wishlist and shipping-address methods send requests through
 * VolleySingleton and act only inside the success callback. In that callback the application
 * context updates shared state, while the activity context starts the next screen. The theme
 * helpers all read the stored theme colour and map each of the four known theme constants to one
 * colour or drawable resource.
 */
package com.jalberio.prestashopgenericapp.classes;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.AddNewShippingAddress;
import com.jalberio.prestashopgenericapp.NoInternetActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.ReviewCheckoutActivity;
import com.jalberio.prestashopgenericapp.ShippingAddressActivity;
import com.jalberio.prestashopgenericapp.WishlistActivity;
import com.jalberio.prestashopgenericapp.database.LanguageStore;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.shipping_address.Main_Shipping_Address;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonHelper {

    /**
     * Divides by the horizontal dots-per-inch over the 160 baseline, not by the density bucket.
     * For example, xdpi 320 gives a factor of 2, so 100 px becomes 50. The result is rounded to
     * the nearest whole number.
     */
    public static int pxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int getStatusBarHeight(Resources resources) {
        int result = 0;
        // Looks up the platform's own dimension by name. A missing resource yields id 0, so the
        // method then returns 0 instead of throwing.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only the second argument decides the value once both are non-empty; the first is checked
     * only for emptiness. For example, ("yes","0") gives false, ("yes","2") gives true and
     * ("","1") gives false.
     */
    public static Boolean toBooleanFlag(String strValue, String intValue) {
        Boolean boolValue;
        if (strValue.isEmpty() || intValue.isEmpty()) {
            boolValue = false;
        } else {
            if (intValue.equalsIgnoreCase("0")) {
                boolValue = false;
            } else {
                boolValue = true;
            }
        }
        return boolValue;
    }

    public static Class<?> loadClass(String activityName) {
        Class<?> aClass = null;
        // A null name and an unknown class both end with null being returned, so callers must
        // check the result before using it.
        if (activityName != null)
            try {
                aClass = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        return aClass;
    }

    public static String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        // Writes the time to standard output as a side effect on every call.
        System.out.println("Current time => " + c.getTime());

        // The pattern uses the default locale and a 24-hour clock, so the result reads like
        // year-month-day hours:minutes:seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }

    public static String buildPrefixedPath(Context context, String path) {
        // Plain concatenation of store URL, query prefix and path, with no separator added between
        // them.
        return AppPreferences.getViewStoreUrl(context) + AppConstants.apiQueryPrefix + path;
    }

    public static void setupActionBarTitle(ActionBar actionBar, Activity activity) {
        // get the activity label from the manifest and set it to the action bar title
        String activityTitle = "";
        try {
            // Reads the label declared for this activity in the manifest. If the lookup fails, the
            // title stays the empty string set above.
            activityTitle = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).loadLabel(activity.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view must be set before the lookup below, because the TextView with id text1
        // is expected to come from this layout once it is attached.
        actionBar.setCustomView(R.layout.action_bar_title);

        TextView txt = (TextView)activity.findViewById(android.R.id.text1);
        txt.setText(activityTitle);
    }

    public static void setupActionBarTitleWithFallback(ActionBar actionBar,Activity activity,String fallbackText) {
        // get the activity label from the manifest and set it to the action bar title
        String activityTitle = "";
        try {
            // Same manifest label lookup as setupActionBarTitle; it is only used when the fallback
            // text is empty.
            activityTitle = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).loadLabel(activity.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);

        TextView txt = (TextView)activity.findViewById(android.R.id.text1);

        // A non-empty fallback always wins over the manifest label. Passing an empty string means
        // the label is shown instead.
        if(fallbackText.isEmpty()) {
            txt.setText(activityTitle);
        } else {
            txt.setText(fallbackText);
        }
    }

    public static void setupActionBarTitleWithSteps(ActionBar actionBar,Activity activity,String title,String subtitle) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // This layout must supply both text1 and text2, which are filled with the step title and
        // subtitle below.
        actionBar.setCustomView(R.layout.action_bar_title_with_steps);

        TextView txt1 = (TextView)activity.findViewById(android.R.id.text1);
        TextView txt2 = (TextView)activity.findViewById(android.R.id.text2);

        txt1.setText(title);
        txt2.setText(subtitle);
    }

    public static void openNoInternetActivity(Activity activity) {
        Intent intent = new Intent(activity,NoInternetActivity.class);
        // add the name of the activity to Go back to in the intent as an extra param
        intent.putExtra("ClassNameOfPreviousActivity",activity.getClass().toString());
        activity.startActivity(intent);
    }

    public static void showFailureDialog(Activity activity, Context context, String failureMessage) {

        // The message is parsed as HTML, so tags in it are rendered and not shown literally. The
        // activity builds the dialog, and the second context is only used to resolve the
        // background colour.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title("Failure!")
                .titleColorRes(R.color.white)
                .content(Html.fromHtml(failureMessage))
                .contentColorRes(R.color.white)
                .backgroundColor(ContextCompat.getColor(context, R.color.gplus_color_2))
                .positiveText("Okay")
                .positiveColorRes(R.color.white);

        builder.show();
    }

    public static void showWarningDialog(final Activity activity, String alertMessage) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title("Warning!")
                .titleColorRes(R.color.white)
                .content(alertMessage)
                .contentColorRes(R.color.white)
                .backgroundColor(ContextCompat.getColor(activity, R.color.gplus_color_2))
                .positiveText("Okay")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Tapping Okay finishes the activity and then ends the whole process, not
                        // just this screen.
                        activity.finish();
                        System.exit(0);
                    }
                })
                .positiveColorRes(R.color.white);

        builder.show();
    }

    public static void updateCartCount(Context context, int cartCount) {
        // The context must be the GlobalClass application object or the cast throws. The in-memory
        // count and the stored count are both set so that they stay equal.
        GlobalClass globalClass = (GlobalClass) context;
        globalClass.setCartCount(cartCount);
        // store in shared preferences
        AppPreferences.setCartItemCount(context, cartCount);
    }

    public static void applyActionBarColor(Context context,ActionBar actionBar) {

        // The theme value is read again for each comparison. The default theme maps to the Orange
        // colour and the orange theme to Dark_Orange. A null or unknown theme leaves the action
        // bar background unchanged.
        if(AppPreferences.getThemeColor(context) != null){
            if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.defaultThemeColor)){
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,
                        R.color.buttonBackgroundColor_Orange)));
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.orangeThemeColor)){
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,
                        R.color.buttonBackgroundColor_Dark_Orange)));
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.greenThemeColor)){
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,
                        R.color.buttonBackgroundColor_Green)));
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.blackThemeColor)){
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,
                        R.color.buttonBackgroundColor_Black)));
            }
        }
    }

    /**
     * The context must be the GlobalClass application object, because getUserEmail casts it. The
     * activity context is only used to start the screen chosen from the response.
     */
    public static void fetchShippingAddresses(final Context context, final Context activityContext) {
        String message = "CommonMethods.java - getShippingAddresses - Fetch all Shipping Address";
        // add the email and user type as request parameters
        HashMap<String, String> params = new HashMap<>();
        // The user type is always sent as registered, whatever kind of login produced the email.
        params.put("email", CommonHelper.getUserEmail(context));
        params.put("user_type", "registered");

        // setup the network model
        NetworkModel networkModel = new NetworkModel(context)
                .setURL(AppConstants.routeGetCustomerAddress)
                .setActivity(null)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage(message)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleShippingAddressResponse(response, context, activityContext);
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });

        VolleySingleton.getInstance(context).
                sendRequest(networkModel);
    }

    private static void handleShippingAddressResponse(String response, Context context, Context activityContext) {
        try {
            // extract the json from response
            JSONObject jsonObject = new JSONObject(response);
            Main_Shipping_Address shipping_address;
            try {
                shipping_address = new Gson().fromJson(jsonObject.toString(), Main_Shipping_Address.class);
                GlobalClass globalClass = (GlobalClass) (context);

                // Routing: with one or more addresses and a default-address flag of "1" the user
                // goes to checkout review, with addresses but no such flag to the address list,
                // and with none to the add-address screen.
                if (shipping_address.getShipping_address().length >= 1) {

                    //Default Address
                    if (shipping_address.getDefault_address().equalsIgnoreCase("1")) {
                        // Start the activity
                        Intent intent = new Intent(activityContext, ReviewCheckoutActivity.class);
                        activityContext.startActivity(intent);
                    } else {
                        // Start the activity
                        Intent intent = new Intent(activityContext, ShippingAddressActivity.class);
                        activityContext.startActivity(intent);
                    }
                } else {
                    // Start the activity

                    Intent intent = new Intent(activityContext, AddNewShippingAddress.class);
                    Bundle bundleData = new Bundle();

                    // add bundle data
                    bundleData.putString("fragmentActivity", "");
                    // bundle the data to the intent
                    intent.putExtras(bundleData);
                    activityContext.startActivity(intent);
                }

            } catch (Exception E) {
                Toast.makeText(context, "Exception: " + E.getMessage(), Toast.LENGTH_LONG).show();
                E.printStackTrace();
            }

        } catch (JSONException e) {
            Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public static void addProductToWishlist(final Context context, final Context activityContext, String productId) {
        // setup the parameters
        String message =  "CommonMethods.java - addProductToWishlist - Add products to wishlist";
        // The request carries the user's email, the product id and request_type "add". It targets
        // the add-to-wishlist route.
        HashMap<String,String> params = new HashMap<>();
        // add email param to params
        params.put("email",CommonHelper.getUserEmail(context));
        // add product id param to params
        params.put("product_id",productId);
        // add request type as add
        params.put("request_type","add");

        // setup the network model
        NetworkModel networkModel = new NetworkModel(context)
                .setActivity(null)
                .setURL(AppConstants.routeAddToWishlist)
                .setMessage(message)
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // extract the json from response
                            JSONObject jsonObject = new JSONObject(response);
                            // Both keys must be present or getString throws, and the outer catch
                            // turns that into a toast, even for a success status.
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if(status.equalsIgnoreCase("success")) {
                                // On success the server's count replaces the local one in memory
                                // and in preferences, and only then is the wishlist screen opened.
                                int wishlistCount = jsonObject.getInt("wishlist_count");
                                GlobalClass globalClass = (GlobalClass) (context);
                                globalClass.setWishlistCount(wishlistCount);
                                // store in shared preferences
                                AppPreferences.setWishlistItemCount(context,wishlistCount);

                                Intent intent = new Intent(activityContext, WishlistActivity.class);
                                activityContext.startActivity(intent);

                            } else if(status.equalsIgnoreCase("failure")) {
                                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context,AppConstants.genericErrorMessage,Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception E) {
                            Toast.makeText(activityContext,"Exception: "+ E.getMessage(),Toast.LENGTH_LONG).show();
                            E.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });

        VolleySingleton.getInstance(context).
                sendRequest(networkModel);
    }

    public static void removeProductFromWishlist(final Context context, final Context activityContext, String productId, String productAttributeId, final String itemKey) {
        // setup the parameters
        String message =  "CommonMethods.java - removeProductFromWishlist - Remove products from wishlist";

        HashMap<String,String> params = new HashMap<>();
        // add email param to params
        params.put("email", CommonHelper.getUserEmail(context));
        // add product id and product attribute to params
        params.put("product_id",productId);
        // Unlike adding, removal also sends the product attribute id, so one combination of a
        // product can be removed.
        params.put("id_product_attribute",productAttributeId);
        // add request type as remove
        params.put("request_type","remove");

        // setup the network model
        NetworkModel networkModel = new NetworkModel(context)
                .setActivity(null)
                .setURL(AppConstants.routeRemoveWishlist)
                .setMessage(message)
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            // extract the json from response
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if(status.equalsIgnoreCase("success")) {

                                int wishlistCount = jsonObject.getInt("wishlist_count");

                                // A non-empty key requires the activity context to be a
                                // WishlistActivity, or the cast throws and the catch shows a
                                // toast. An empty key skips the list update, so any activity can
                                // call this.
                                if (!itemKey.isEmpty()) {
                                    // remove the product from the wishlist item list
                                    ((WishlistActivity) activityContext).removeWishlistItem(itemKey,wishlistCount);
                                }
                                // The global and stored counts are updated after the list, with
                                // the same server count handed to the list removal.
                                GlobalClass globalClass = (GlobalClass) (context);
                                globalClass.setWishlistCount(wishlistCount);
                                // store in shared preferences
                                AppPreferences.setWishlistItemCount(context,wishlistCount);

                            } else if(status.equalsIgnoreCase("failure")) {
                                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context,"Exception: "+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(VolleyError error) {
                        // Shows the went-wrong message through getLocalizedString, so a stored
                        // translation is used when one exists.
                        Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong),Toast.LENGTH_LONG).show();
                    }
                });

        VolleySingleton.getInstance(context).
                sendRequest(networkModel);

    }

    public static void updateMenuBadges(Context context,Menu menu,Activity activity) {

        // The context must be the GlobalClass application object. A null menu makes the whole
        // method do nothing.
        GlobalClass globalClass = (GlobalClass) context;

        // check whether the menu is null or not
        if (menu != null) {
            // get the cart count from global variable
            int cartCount = globalClass.getCartCount();
            // update the cart item badge
            if (cartCount > 0) {
                // The black theme gets a white badge with black text; every other theme, including
                // an unset one, gets a black badge with white text.
                if(AppPreferences.getThemeColor(context) != null && AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.blackThemeColor)) {
                    ActionItemBadge.update(activity, menu.findItem(R.id.action_cart), context.getResources().getDrawable(R.drawable.ic_shopping_cart_white_24dp),
                            new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.BLACK)
                            , cartCount);
                } else {
                    ActionItemBadge.update(activity, menu.findItem(R.id.action_cart), context.getResources().getDrawable(R.drawable.ic_shopping_cart_white_24dp),
                            new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#000000"), Color.parseColor("#000000"), Color.WHITE)
                            , cartCount);
                }
            }

            // Screens whose menu has no wishlist item skip this block entirely.
            if (menu.findItem(R.id.action_wishlist) != null) {
                // determine the visibility of the wishlist button and update the values
                MenuItem wishlistMenuItem = menu.findItem(R.id.action_wishlist);
                // The stored flag must equal "1" for the wishlist to be shown. It is compared
                // case-insensitively.
                String wishlistActive = AppPreferences.getWishlistActiveStatus(context);

                // check whether user is logged in, and if the wishlist status is active
                if (globalClass.isLoggedIn() && wishlistActive.equalsIgnoreCase("1")) {
                    // show the wishlist button
                    wishlistMenuItem.setVisible(true);

                    // display the wishlist count
                    int wishlistItemCount = AppPreferences.getWishlistItemCount(context);
                    // update the wishlist item badge
                    if (wishlistItemCount > 0) {
                        if(AppPreferences.getThemeColor(context) != null && AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.blackThemeColor)) {
                            ActionItemBadge.update(activity, menu.findItem(R.id.action_wishlist), context.getResources().getDrawable(R.drawable.ic_star_border_white_24dp),
                                    new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.BLACK)
                                    , wishlistItemCount);
                        } else {
                            ActionItemBadge.update(activity, menu.findItem(R.id.action_wishlist), context.getResources().getDrawable(R.drawable.ic_star_border_white_24dp),
                                    new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#000000"), Color.parseColor("#000000"), Color.WHITE)
                                    , wishlistItemCount);
                        }
                    }
                }

                // either the user is not logged in or the wishlist is not active
                else {
                    // hide the wishlist button
                    wishlistMenuItem.setVisible(false);
                }
            }
        }
    }

    public static void applyButtonBackgroundTint(Context context,View button) {
        // Background tint lists exist only from API 21 on, so older devices keep their default
        // button background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if(AppPreferences.getThemeColor(context) != null){
                if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.defaultThemeColor)){
                    button.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Orange));
                }
                else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.orangeThemeColor)){
                    button.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Dark_Orange));
                }
                else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.greenThemeColor)){
                    button.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Green));
                }
                else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.blackThemeColor)){
                    button.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Black));
                }
            }
        }
    }

    public static void applyRegularFont(Context context,Button button) {
        // The typeface is loaded from assets on every call. The asset must exist at this path, or
        // creating it fails.
        Typeface regularTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        button.setTypeface(regularTypeFace);
    }

    public static void applyMediumFont(Context context,TextView textView) {
        Typeface mediumTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        textView.setTypeface(mediumTypeFace);
    }

    /**
     * clearWishlistItems (a logout) also clears the wishlist count; a logout, or an order of a user
     * who is not logged in (a guest), clears the email and the login state, while a registered
     * customer stays signed in after an order, so the account page can show the order.
     * Cart count, customer id, cart id, coupons and the Firebase token are always cleared, both in
     * preferences and in memory.
     */
    public static void resetUserSession(Context context,GlobalClass globalClass,boolean clearWishlistItems) {
        // Done first, so the wishlist count is zero before the login state is touched.
        if(clearWishlistItems) {
            globalClass.setWishlistCount(0);
            // store in shared preferences
            AppPreferences.setWishlistItemCount(context,0);
        }
        // isLoggedIn is read before setLoggedIn(false) runs below, so this check sees the state
        // from before the reset. Either a logout or a session that was never logged in clears the
        // email and the login flag.
        if(clearWishlistItems || !globalClass.isLoggedIn()) {
            AppPreferences.setLoggedIn(context,false);
            // clear the email
            AppPreferences.setLoginUserEmail(context,"");
            globalClass.setUserEmail("");
            globalClass.setLoggedIn(false);
        }
        // These stored values are cleared on every call, whatever the flag or the login state.
        AppPreferences.setCustomerId(context,"");
        AppPreferences.saveCartItemsList(context,new ArrayList<String>());
        AppPreferences.setCartItemCount(context,0);
        AppPreferences.setCartSessionData(context,"");

        globalClass.setCartCount(0);
        // build the empty wishlist product list
        globalClass.setWishlistProductIds(new ArrayList<String>());
        // empty the firebase_token for previous user_details
        globalClass.setFirebaseToken("");
        globalClass.setVoucher("");
        globalClass.setCartSessionData("");
        // Coupons are reset to null rather than to an empty value, so readers must handle null.
        globalClass.setCoupons(null);
    }

    public static void logException(Context context,Exception e) {
        // Starts Crashlytics on first use, so this method works even if the application has not
        // started Fabric yet.
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }
        new Crashlytics();
        // log the exception
        Crashlytics.logException(e);
    }

    public static void appendToLogFile(Context context, String fileName, String data) {
        try {
            // Writes to the app's private folder on external storage, which needs no storage
            // permission.
            File root = new File(context.getExternalFilesDir(null).getPath());

            File file = new File(root, fileName);
            // The true flag opens the file in append mode, so earlier entries are kept. A missing
            // file is created.
            FileWriter writer = new FileWriter(file,true);
            try {
                // Each entry ends with a newline. Closing in finally releases the file even if the
                // write fails.
                writer.append(data+"\n");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // I/O failures go to Crashlytics and are not passed on to the caller.
            logException(context,e);
        }
    }

    /*
     *  Method to log network errors
     */
    public static void logNetworkError(Context context,String userEmail,String infoMessage,String errorMessage) {

        // The timestamp uses an underscore between date and time, so the whole value stays free of
        // spaces.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        String logTime = df.format(new Date());

        // An empty email is logged as "No User" so that the report still names a user field.
        if(userEmail.isEmpty()) {
            userEmail = "No User";
        }

        String errorLogMessage = "GenericApp Network Error  -> User: "+userEmail+" Log Time: "+logTime+" infoMessage "+infoMessage+" -> errorMessage : "+errorMessage;

        // The Throwable is never thrown; it only carries the built message, so Crashlytics records
        // it as a non-fatal report.
        Throwable throwable = new Throwable(errorLogMessage);
        // upload the pre-constructed error message to Fabric
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }
        new Crashlytics();
        Crashlytics.logException(throwable);
    }

    /*
     *  Method to log errors on activity. This method also accepts the module context
     */
     public static void logActivityError(Context context,String userEmail,String activityName,String module,String errorMessage) {

         // Same scheme as logNetworkError, but the message also carries the activity and module
         // names and a different prefix.
         SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
         String logTime = df.format(new Date());

         if(userEmail.isEmpty()) {
             userEmail = "No User";
         }

         String errorLogMessage = "PrestashopGenericApp -> User: "+userEmail+" Log Time: "+logTime+" Activity: "+activityName+" -> Module "+module+" Message : "+errorMessage;

         Throwable throwable = new Throwable(errorLogMessage);
         // upload the pre-constructed error message to Fabric
         if (!Fabric.isInitialized()) {
             Fabric.with(context, new Crashlytics());
         }
         new Crashlytics();
         Crashlytics.logException(throwable);
     }

    /*
     *  Method to apply padding to a toolbar for api 21 and above
     */
    public static void applyStatusBarPadding(Toolbar toolbar,Window window,Resources resources) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status bar lets the window draw underneath it, which is why the
            // toolbar is then padded down by the status bar height.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // If the platform height cannot be found this is 0, and the toolbar gets no top
            // padding.
            int statusBarHeight = CommonHelper.getStatusBarHeight(resources);
            // set the toolbar padding to the top
            toolbar.setPadding(0,statusBarHeight,0,0);
        }
    }

    /**
     * Wraps the view in a ripple layout lasting 200 ms at 20 percent opacity, drawn over the
     * view's content and also shown on hover.
     */
    public static void animateView(View view) {
        // wrap the view in a ripple layout
        MaterialRippleLayout
                .on(view)
                .rippleOverlay(true)
                .rippleDuration(200)
                .rippleAlpha(0.2F)
                .rippleHover(true)
                .create();
    }


    public static void logIfEnabled(String log,Context context) {
        try {
            // When logging is switched off in preferences nothing is written. Any failure is sent
            // to Crashlytics, so callers never see an exception.
            if(AppPreferences.isLoggingEnabled(context)) {
                // Each record starts with a CRLF, then the timestamp in yyyy-MM-dd HH:mm:ss form,
                // a tab and the text. appendToLogFile then adds a newline after it.
                CommonHelper.appendToLogFile(context,"log.txt","\r\n" + CommonHelper.getCurrentDateTime() + "\t" + log);
            }
        } catch (Exception e) {
            CommonHelper.logException(context,e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected=false;
        if (connManager != null) {
            // The method returns true as soon as any network reports CONNECTED. A missing manager,
            // a null list or an empty list all give false.
            NetworkInfo[] info = connManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    } else {
                        connected = false;
                    }
                }
            }
        }
        return connected;
    }

    public static int dpToPx(int dp, Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The inverse of pxToDp, scaling by xdpi over 160. For example, xdpi 480 gives a factor of
        // 3, so 16 dp becomes 48 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static String generateRandomString(){
        // generate a random alphanumeric string
        StringBuilder uuid = new StringBuilder();
        // The alphabet has 62 characters, and the loop stops at exactly 10 of them.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
        Random rnd = new Random();
        while (uuid.length() < 10) { // length of the random string.
            // nextFloat is below 1.0, so the index stays in the range 0 to 61 and never runs past
            // the end of the string.
            int index = (int) (rnd.nextFloat() * chars.length());
            uuid.append(chars.charAt(index));
        }
        return uuid.toString();
    }

    public static String getUserEmail(Context context) {
        // The context must be the GlobalClass application object. An email is returned for an
        // email, Facebook or Google login, or for a guest. Otherwise, including a logged-in state
        // with none of those flags, the result is the empty string.
        GlobalClass globalClass = (GlobalClass) (context);
        String email = "";
        if(globalClass.isLoggedIn() && globalClass.isEmailLogin()) {
            // get the user_details email from the global settings
            email = globalClass.getUserEmail();
        } else if (globalClass.isLoggedIn() && globalClass.isFacebookLogin()) {
            // get the user_details email from the global settings
            email = globalClass.getUserEmail();
        } else if (globalClass.isLoggedIn() && globalClass.isGoogleLogin()) {
            // get the user_details email from the global settings
            email = globalClass.getUserEmail();
        } else if(globalClass.isGuestUser()) {
            // get the user_details email from the global settings
            email = globalClass.getUserEmail();
        }
        return email;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isRtlLocale(Context context) {
        // Builds a Locale from the stored language code alone and asks the platform whether that
        // language is written right to left.
        return TextUtils.getLayoutDirectionFromLocale(new Locale(AppPreferences.getLanguageCode(context))) == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getLocalizedString(Context context,int resourceValue) {

        // The resource's entry name is the key used to find the stored translation, and the
        // resource's own text is the fallback.
        String entryName = context.getResources().getResourceEntryName(resourceValue);
        String englishText = context.getResources().getString(resourceValue);

        String languageCode = "";

        // A null or empty stored code is replaced by the empty string before the lookup.
        if(AppPreferences.getLanguageCode(context) != null && !AppPreferences.getLanguageCode(context).isEmpty()) {
            // get the user language code
            languageCode = AppPreferences.getLanguageCode(context);
        }

        // check whether the english translation exists
        // and whether the language code exists
        if(entryName != null && englishText != null && !LanguageStore.getTranslatedText(context,entryName,languageCode).isEmpty()) {
            return LanguageStore.getTranslatedText(context,entryName,languageCode);
        }
        return englishText;
    }

    public static void restartActivity(Activity activity) {
        // restart the activity in order to pick the updated configuration post update
        activity.finish();
        // The same intent is reused, so the new instance receives the same extras as the finished
        // one.
        activity.startActivity(activity.getIntent());
    }

    /**
     * Sets a plain colour resource as the background, unlike applyButtonBackgroundDrawable, which
     * uses shape drawables. Theme mapping and null handling match applyActionBarColor.
     */
    public static void applyButtonBackgroundResource(Context context,View button) {
        if(AppPreferences.getThemeColor(context) != null) {
            if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.defaultThemeColor)) {
                button.setBackgroundResource(R.color.buttonBackgroundColor_Orange);
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.orangeThemeColor)) {
                button.setBackgroundResource(R.color.buttonBackgroundColor_Dark_Orange);
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.greenThemeColor)) {
                button.setBackgroundResource(R.color.buttonBackgroundColor_Green);
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.blackThemeColor)) {
                button.setBackgroundResource(R.color.buttonBackgroundColor_Black);
            }
        }
    }

    public static void applyRegularFont(Context context,TextView textView) {
        Typeface regularTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        textView.setTypeface(regularTypeFace);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setAppLocale(Context context,String localeCode) {
        // initialize the new android locale configuration
        android.content.res.Configuration conf = context
                .getApplicationContext().getResources()
                .getConfiguration();

        // get the new locale with the selected language code
        Locale mNewLocale = new Locale(localeCode);
        // set the layout direction in the configuration
        conf.setLayoutDirection(mNewLocale);
        // set the new locale as default
        Locale.setDefault(mNewLocale);
        // set the configuration locale as newly created locale
        conf.locale = mNewLocale;
        // set the app locale with updated configuration
        context.getApplicationContext()
                .getResources()
                .updateConfiguration(
                        conf,
                        context.getApplicationContext()
                                .getResources()
                                .getDisplayMetrics());
    }

    public static boolean isValidEmail(String target) {
        // Null gives false. Otherwise the whole string must match the platform's email pattern,
        // not just part of it.
        return target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The context is not used; the value is a fixed app constant.
     */
    public static String getApiVersion(Context context){
        return AppConstants.apiVersion;
    }

    /**
     * Picks one of four shape drawables by theme. A null or unknown theme leaves the background as
     * it was.
     */
    public static void applyButtonBackgroundDrawable(Context context,View button) {
        if(AppPreferences.getThemeColor(context) != null) {
            if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.defaultThemeColor)){
                button.setBackgroundResource(R.drawable.action_button_shape);
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.orangeThemeColor)){
                button.setBackgroundResource(R.drawable.action_button_shape_orange);
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.greenThemeColor)){
                button.setBackgroundResource(R.drawable.action_button_shape_green);
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.blackThemeColor)){
                button.setBackgroundResource(R.drawable.action_button_shape_black);
            }
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Any exception while reading the id is swallowed, and the empty default is returned.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return androidId;
    }
}
