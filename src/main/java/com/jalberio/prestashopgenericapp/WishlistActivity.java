/*
 * Shows the user's wishlist as one fragment per product. onCreate checks the network, hides the
 * content, shows a progress bar and calls fetchWishlist, which posts the user's email and cart
 * session data. The response goes through showWishlistDetails, which checks install_module and
 * status before handing it to parseResult. parseResult builds a WishlistProductFragment for each
 * product inside the fragment container. The wishlist count is written to both GlobalClass and
 * AppPreferences after each parse and on every call to removeWishlistItem. The menu captured in
 * onCreateOptionsMenu is used to refresh badges when the user goes back or up.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.fragments.WishlistProductFragment;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.Wishlist.Main_Wishlist;
import com.jalberio.prestashopgenericapp.models.Wishlist.Wishlist_products;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WishlistActivity extends FragmentActivity {
    public ListView listView;
    Context context;
    ProgressBar progressBar;
    GlobalClass globalClass;
    /**
     * These views are bound in onCreate only when the network is available; without it they stay
     * null.
     */
    private LinearLayout emptyWishlistLayout, parentLayout, fragmentContainer;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why both badge updates check it first.
     */
    private Menu menu;
    /**
     * parseResult replaces this with a new empty list on every parse; the products it renders come
     * from a local array of the same name.
     */
    List<Wishlist_products> wishlistProducts;

    /**
     * Adds one product fragment to fragmentContainer under the given tag, so removeWishlistItem
     * can later find it by that tag. The bundle carries the activity name used for click handling,
     * the tag itself and the product as a Serializable.
     */
    private void addWishlistFragment(Wishlist_products productInfo, String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new WishlistProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activityNameForClickEvent", "com.jalberio.prestashopgenericapp.WishlistActivity");
        bundle.putString("fragmentActivity", fragmentTag);
        bundle.putSerializable("productInfo", productInfo);
        fragment.setArguments(bundle);
        // add, not replace, so fragments pile up in the order the loop in parseResult visits the
        // products.
        fragmentTransaction.add(fragmentContainer.getId(), fragment, fragmentTag);
        fragmentTransaction.commit();
    }

    /**
     * A non-empty install_module wins: it opens a warning dialog and status is never read.
     * Otherwise "success" goes to parseResult, "failure" shows the server's message, and any other
     * status shows the generic text. A missing key throws JSONException, which ends in the catch
     * with a generic toast and a logged error.
     */
    private void showWishlistDetails(String result) {
        try {
            JSONObject responseJsonObject = new JSONObject(result);
            String installModule = responseJsonObject.getString("install_module");
            if (!installModule.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(WishlistActivity.this, installModule.toString().trim());
            } else {
                // message is read even on success, so a response without a message key also falls
                // into the catch.
                String status = responseJsonObject.getString("status");
                String message = responseJsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    parseResult(result);
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception exception) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "WishlistActivity", "showWishlistDetails", exception.getMessage());
        }
    }

    /**
     * The wishlist is requested by the user's email. The success callback runs
     * showWishlistDetails; an error hides the progress bar and shows the generic message.
     */
    private void fetchWishlist() {
        // The wishlist is keyed by email; session_data comes from the shared GlobalClass.
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("email", CommonHelper.getUserEmail(context));
        urlParams.put("session_data", globalClass.getCartSessionData());
        NetworkModel createNetworkModel = new NetworkModel(getApplicationContext())
                .setURL(AppConstants.routeGetWishlist)
                .setActivity(WishlistActivity.this)
                .setHeaderParams(null)
                .setParams(urlParams)
                .setMessage("WishlistActivity.java - showWishlistDetails - Show wishlist details")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        showWishlistDetails(result);
                    }

                    @Override
                    public void onError(VolleyError result) {
                        // Only the progress bar is hidden; parentLayout stays hidden, so the
                        // screen shows neither content nor the empty state.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(createNetworkModel);
    }

    private void parseResult(String result) {
        try {
            getWindowManager().getDefaultDisplay();
            // Before parsing, "&quot;" becomes an escaped quote and "&amp;" an "&", so text such as
            // "a &amp; b" becomes "a & b".
            String decodedResult = result.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");
            JSONObject resultJsonObj = new JSONObject(decodedResult);
            wishlistProducts = new ArrayList<>();
            Gson gson = new Gson();
            // Gson leaves a missing wishlist_products array as null, and reading its length then
            // throws into the catch below.
            Main_Wishlist mainWishlist = gson.fromJson(resultJsonObj.toString(), Main_Wishlist.class);
            if (mainWishlist.getWishlist_products().length > 0) {
                Wishlist_products[] wishlistProducts = mainWishlist.getWishlist_products();
                for (Wishlist_products productInfo : wishlistProducts) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The tag joins product id and attribute id, e.g. product 12 with attribute 0
                    // gives "wishlistProductfragment_12_0". Two attributes of one product get
                    // separate fragments, while a repeated pair reuses the tag.
                    String fragmentTag = "wishlistProductfragment_" + productInfo.getProduct_id() + "_" + productInfo.getId_product_attribute();
                    Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                    // A fragment already under this tag, from an earlier parse, is removed in its
                    // own transaction before the new one is added, so each tag shows at most once.
                    if (fragment != null) {
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                    }
                    addWishlistFragment(productInfo, fragmentTag);
                }
                // The content appears only after every product's fragment has been queued.
                parentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                showEmptyState();
            }
            // The count is the array length, which is 0 on the empty path.
            globalClass.setWishlistCount(mainWishlist.getWishlist_products().length);
            AppPreferences.setWishlistItemCount(context, globalClass.getWishlistCount());
        } catch (Exception exception) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "WishlistActivity", "parseResult", exception.getMessage());
        }
    }

    /**
     * Also called by removeWishlistItem when the last item goes.
     */
    public void showEmptyState() {
        parentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyWishlistLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The caller supplies the count left after removal; this method does no counting. For example,
     * removing the only item passes 0, which removes the fragment, shows the empty state and
     * stores 0.
     */
    public void removeWishlistItem(String fragmentTag, int wishlistItemCount) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
        // <= 0 also covers a negative count, which is still stored exactly as given.
        if (wishlistItemCount <= 0) {
            showEmptyState();
        }
        globalClass.setWishlistCount(wishlistItemCount);
        AppPreferences.setWishlistItemCount(context, globalClass.getWishlistCount());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; badges are refreshed from the saved menu afterwards.
        super.onBackPressed();
        if (menu != null) {
            CommonHelper.updateMenuBadges(context, menu, WishlistActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        // The application context is used for toasts, helpers and preferences throughout the
        // activity.
        context = getApplicationContext();
        // This cast needs the application class to be GlobalClass.
        globalClass = (GlobalClass) context;
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitle(actionBar, WishlistActivity.this);
        CommonHelper.applyActionBarColor(context, actionBar);
        CommonHelper.setupActionBarTitleWithFallback(actionBar, WishlistActivity.this, CommonHelper.getLocalizedString(context, R.string.app_text_wishlist));
        // Offline, the no-internet screen opens; no views are bound and no request is sent.
        if (!CommonHelper.isNetworkAvailable(context)) {
            CommonHelper.openNoInternetActivity(WishlistActivity.this);
        } else {
            listView = (ListView) findViewById(R.id.listView);
            emptyWishlistLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyWishlist);
            parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParentView);
            fragmentContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentCartItems);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The content stays hidden until parseResult shows it or showEmptyState replaces it.
            parentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            fetchWishlist();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated; the menu is kept only so the badges can be updated later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The up button refreshes badges and then finishes; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            if (menu != null) {
                CommonHelper.updateMenuBadges(context, menu, WishlistActivity.this);
            }
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is reapplied from the stored language code on every resume.
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
