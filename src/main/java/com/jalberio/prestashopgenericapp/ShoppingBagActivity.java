/*
 * Shows and edits the store cart, where each action is a request whose reply carries the whole
 * cart. onCreate binds the views and listeners, then asks for the cart, or for a reorder when an
 * order id was passed in. Each request goes through sendCartRequest to handleCartResponse, which
 * saves the new session data and item count and passes the reply to parseCart. parseCart removes
 * the fragments it added last time, adds new ones, and resets the stock flag, voucher ids and
 * check boxes from the reply. The checkout button reads that stock flag before moving on.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.fragments.CartProductFragment;
import com.jalberio.prestashopgenericapp.fragments.CartTotalAmountFragment;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.cart.Products;
import com.jalberio.prestashopgenericapp.models.cart.Total;
import com.jalberio.prestashopgenericapp.models.cart.Vouchers;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart: one CartProductFragment per line, the vouchers and totals in a CartTotalAmountFragment,
 * voucher code, gift wrapping with its message, delayed shipping and checkout. Every cart reply
 * carries the whole cart, which is drawn again each time.
 */
public class ShoppingBagActivity extends FragmentActivity {

    private Context appContext;
    GlobalClass globalClass;
    ProgressBar progressBar;
    ScrollView cartScrollView;
    /**
     * These views are bound in onCreate only when online, and every handler below uses them
     * without checks.
     */
    LinearLayout emptyCartLayout, productsContainer, totalsContainer, giftMessageLayout;
    TextView stockWarningView, emptyCartView;
    EditText voucherCodeField, giftMessageField;
    Button applyVoucherButton, saveGiftMessageButton, checkoutButton;
    CheckBox giftWrappingBox, delayShippingBox;
    // false while a line has more than the store can deliver; checkout is refused then
    boolean productsInStock = true;
    /**
     * Holds the fragments added by the last parseCart, so the next run removes exactly those
     * before adding the new ones.
     */
    private final ArrayList<Fragment> cartFragments = new ArrayList<>();

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The success dialog offers only an OK button, and nothing runs when it is dismissed.
     */
    public void showSuccessDialog(String message) {
        new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(CommonHelper.getLocalizedString(appContext, R.string.app_text_text_okay))
                .show();
    }

    public void showFailureDialog(String message) {
        CommonHelper.showFailureDialog(this, appContext, message);
    }

    /** Sets a line to the given quantity (CartProductFragment's buttons). */
    public void updateQuantity(Products product, int quantity) {
        HashMap<String, String> params = cartParams();
        // The line is named by product and attribute id. For example, quantity 3 sends
        // {"cart_products":[{"product_id":…,"id_product_attribute":…,"quantity":"3"}]}.
        params.put("cart_products", cartProductsJson(product, String.valueOf(quantity)));
        sendCartRequest(AppConstants.routeUpdateCartQuantity, params);
    }

    public void removeProduct(Products product) {
        HashMap<String, String> params = cartParams();
        // The remove request sends the line's current quantity, not zero.
        params.put("cart_products", cartProductsJson(product, product.getQuantity()));
        sendCartRequest(AppConstants.routeRemoveProduct, params);
    }

    /** The cart is named by its session and the e-mail of whoever is signed in (or the guest). */
    private HashMap<String, String> cartParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_data", globalClass.getCartSessionData());
        params.put("email", CommonHelper.getUserEmail(appContext));
        return params;
    }

    /**
     * Each request carries a single line, wrapped in a "cart_products" array inside a root object.
     */
    private String cartProductsJson(Products product, String quantity) {
        JSONObject root = new JSONObject();
        try {
            JSONObject line = new JSONObject();
            line.put("product_id", product.getId_product());
            line.put("id_product_attribute", product.getId_product_attribute());
            line.put("quantity", quantity);
            root.put("cart_products", new JSONArray().put(line));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Every cart action ends here. The spinner shows until handleCartResponse or onError hides it.
     */
    private void sendCartRequest(final String route, final HashMap<String, String> params) {
        showProgress();
        NetworkModel networkModel = new NetworkModel(appContext)
                .setURL(route)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("ShoppingBagActivity.java - " + route + " - Cart request")
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The code of an accepted voucher is what the order is later placed with.
                        if (handleCartResponse(result) && route.equals(AppConstants.routeApplyVoucher)) {
                            // params is the map this voucher request sent, so its "voucher" entry
                            // is the code the store accepted.
                            globalClass.setCoupon(params.get("voucher"));
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Redraws the cart that the reply carries (on failure too, where it is the unchanged cart),
     * then shows the store's message. Returns true on "success".
     */
    private boolean handleCartResponse(String result) {
        hideProgress();
        try {
            JSONObject json = new JSONObject(result);
            // A module message stops all handling: the cart is not redrawn and false is returned.
            String installModule = json.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
                return false;
            }
            String status = json.getString("status");
            String message = json.getString("message");
            // A reply without "cart" only shows its status, and the session and item count stay as
            // they were.
            if (json.has("cart")) {
                // The new session data is kept in GlobalClass for the next request and in
                // AppPreferences.
                String sessionData = json.getString("session_data");
                globalClass.setCartSessionData(sessionData);
                AppPreferences.setCartSessionData(appContext, sessionData);
                CommonHelper.updateCartCount(appContext, json.getJSONObject("cart").getInt("total_cart_items"));
                parseCart(result);
            }
            if (status.equalsIgnoreCase("success")) {
                // An empty message shows no dialog, but the action still counts as done.
                if (!message.trim().isEmpty()) {
                    showSuccessDialog(message);
                }
                return true;
            } else if (status.equalsIgnoreCase("failure")) {
                if (!message.trim().isEmpty()) {
                    showFailureDialog(message);
                }
            } else {
                // A status that is neither success nor failure shows the generic message and
                // returns false.
                Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ShoppingBagActivity", "handleCartResponse", e.getMessage());
        }
        return false;
    }

    /**
     * Draws the "cart" object of a cart reply: the lines, vouchers and totals as fragments (the
     * previous ones removed), the gift wrapping and delayed shipping choices, the out-of-stock
     * warning, or the empty-cart layout. Also keeps the guest checkout flag and applied vouchers.
     */
    public void parseCart(String wholeResponse) {
        try {
            // Each key read here must be present. A missing key throws into the catch, which shows
            // the generic message and logs it.
            JSONObject cart = new JSONObject(wholeResponse).getJSONObject("cart");
            Gson gson = new Gson();
            Products[] products = gson.fromJson(cart.getJSONArray("products").toString(), Products[].class);
            Total[] totals = gson.fromJson(cart.getJSONArray("totals").toString(), Total[].class);
            Vouchers[] vouchers = gson.fromJson(cart.getJSONArray("vouchers").toString(), Vouchers[].class);
            JSONObject giftWrapping = cart.getJSONObject("gift_wrapping");
            JSONObject delayShipping = cart.getJSONObject("delay_shipping");

            // LoginActivity shows its Guest tab from this flag.
            AppPreferences.setGuestCheckoutAllowed(appContext, cart.getString("guest_checkout_enabled"));
            // The applied voucher ids are sent as "voucher" with the order; no voucher, no coupon.
            StringBuilder voucherIds = new StringBuilder();
            for (Vouchers voucher : vouchers) {
                // Ids are joined with commas: vouchers 4 and 9 give "4,9", and no vouchers give
                // "".
                voucherIds.append(voucherIds.length() > 0 ? "," : "").append(voucher.getId());
            }
            globalClass.setVoucher(voucherIds.toString());
            // The coupon is cleared only when no voucher remains, so removing the last one drops
            // the code stored when it was applied.
            if (vouchers.length == 0) {
                globalClass.setCoupon("");
            }

            // Removals and additions share one transaction, so the old and new fragments are
            // swapped together.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : cartFragments) {
                transaction.remove(fragment);
            }
            cartFragments.clear();
            // The flag is reset before the lines are checked, so once the short line is gone,
            // checkout is allowed again.
            productsInStock = true;
            for (Products product : products) {
                CartProductFragment productFragment = new CartProductFragment();
                Bundle args = new Bundle();
                args.putString("activityNameForClickEvent", "com.jalberio.prestashopgenericapp.ShoppingBagActivity");
                args.putString("fragmentActivity", "Shopping Bag");
                args.putSerializable("productInfo", product);
                productFragment.setArguments(args);
                // The tag is built from both ids; for example, product 12 with attribute 45 gives
                // "cartProduct_12_45".
                transaction.add(productsContainer.getId(), productFragment,
                        "cartProduct_" + product.getId_product() + "_" + product.getId_product_attribute());
                cartFragments.add(productFragment);
                // Stock arrives as a string, and only the exact value "0" marks a line as out of
                // stock.
                if ("0".equals(product.getStock())) {
                    productsInStock = false;
                }
            }
            // A totals fragment is added even when the cart has no lines.
            CartTotalAmountFragment totalFragment = new CartTotalAmountFragment();
            Bundle args = new Bundle();
            // This host name is what gives the vouchers their remove icons.
            args.putString("activityNameForClickEvent", "com.jalberio.prestashopgenericapp.ShoppingBagActivity");
            args.putSerializable("attributesHashMap", new ArrayList<>(Arrays.asList(totals)));
            args.putSerializable("discountsHashMap", vouchers);
            totalFragment.setArguments(args);
            transaction.add(totalsContainer.getId(), totalFragment, "cartTotal");
            cartFragments.add(totalFragment);
            // Not run at once: when CartTotalAmountFragment calls this, it still needs its host
            // afterwards.
            transaction.commit();

            stockWarningView.setVisibility(productsInStock ? View.GONE : View.VISIBLE);
            // These flags arrive as strings, and only "1" counts as true. The gift message box
            // shows only when wrapping is both offered and applied.
            boolean giftAvailable = giftWrapping.getString("available").equals("1");
            boolean giftApplied = giftWrapping.getString("applied").equals("1");
            giftWrappingBox.setVisibility(giftAvailable ? View.VISIBLE : View.GONE);
            giftWrappingBox.setChecked(giftApplied);
            giftMessageLayout.setVisibility(giftAvailable && giftApplied ? View.VISIBLE : View.GONE);
            giftMessageField.setText(giftWrapping.getString("message"));
            delayShippingBox.setVisibility(delayShipping.getString("available").equals("1") ? View.VISIBLE : View.GONE);
            delayShippingBox.setChecked(delayShipping.getString("applied").equals("1"));

            // With no lines, the cart view gives way to the empty-cart layout.
            cartScrollView.setVisibility(products.length > 0 ? View.VISIBLE : View.GONE);
            emptyCartLayout.setVisibility(products.length > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ShoppingBagActivity", "parseCart", e.getMessage());
        }
    }

    private void bindListeners() {
        applyVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed, and an empty one is only marked on the field, without a
                // request.
                String code = voucherCodeField.getText().toString().trim();
                if (code.isEmpty()) {
                    voucherCodeField.setError(CommonHelper.getLocalizedString(appContext, R.string.app_text_required));
                } else {
                    HashMap<String, String> params = cartParams();
                    params.put("voucher", code);
                    sendCartRequest(AppConstants.routeApplyVoucher, params);
                }
            }
        });
        // Click listeners, not check-change ones, so drawing a reply does not send a request.
        giftWrappingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when the click runs, so isChecked() is the new
                // state: checked sends the add route and unchecked the remove route. The reply
                // then sets the box to what the store applied.
                sendCartRequest(giftWrappingBox.isChecked() ? AppConstants.routeAddGiftWrapping : AppConstants.routeRemoveGiftWrapping, cartParams());
            }
        });
        saveGiftMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = cartParams();
                // The message is trimmed, and an empty one is still sent.
                params.put("gift_message", giftMessageField.getText().toString().trim());
                sendCartRequest(AppConstants.routeSaveGiftMessage, params);
            }
        });
        delayShippingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This follows the same rule as gift wrapping: the new checked state picks the
                // route.
                sendCartRequest(delayShippingBox.isChecked() ? AppConstants.routeApplyDelayShipping : AppConstants.routeRemoveDelayShipping, cartParams());
            }
        });
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Out-of-stock lines block checkout before any sign-in check.
                if (!productsInStock) {
                    showFailureDialog(AppConstants.cartStockUnavailableMessage);
                } else if (globalClass.isLoggedIn() || globalClass.isGuestUser()) {
                    // Goes on to the address step or the order review.
                    CommonHelper.fetchShippingAddresses(appContext, ShoppingBagActivity.this);
                } else {
                    // A user who is neither signed in nor a guest has to sign in first.
                    startActivity(new Intent(ShoppingBagActivity.this, LoginActivity.class));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_bag);
        appContext = getApplicationContext();
        globalClass = (GlobalClass) appContext;
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_title));
        CommonHelper.applyActionBarColor(appContext, actionBar);

        // When offline, no view or listener is bound and no cart request is sent.
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            cartScrollView = (ScrollView) findViewById(R.id.scrollViewCart);
            emptyCartLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyCart);
            productsContainer = (LinearLayout) findViewById(R.id.linearLayoutCartProducts);
            totalsContainer = (LinearLayout) findViewById(R.id.linearLayoutCartTotals);
            giftMessageLayout = (LinearLayout) findViewById(R.id.linearLayoutGiftMessage);
            stockWarningView = (TextView) findViewById(R.id.textViewStockWarning);
            emptyCartView = (TextView) findViewById(R.id.textViewEmptyCart);
            voucherCodeField = (EditText) findViewById(R.id.editTextVoucherCode);
            giftMessageField = (EditText) findViewById(R.id.editTextGiftMessage);
            applyVoucherButton = (Button) findViewById(R.id.buttonApplyVoucher);
            saveGiftMessageButton = (Button) findViewById(R.id.buttonSaveGiftMessage);
            checkoutButton = (Button) findViewById(R.id.buttonCheckout);
            giftWrappingBox = (CheckBox) findViewById(R.id.checkBoxGiftWrapping);
            delayShippingBox = (CheckBox) findViewById(R.id.checkBoxDelayShipping);

            // The warning and the checkout refusal show the same constant text.
            stockWarningView.setText(AppConstants.cartStockUnavailableMessage);
            emptyCartView.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_empty));
            voucherCodeField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_voucher_code));
            applyVoucherButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_apply_voucher));
            giftWrappingBox.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_gift_wrapping));
            giftMessageField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_gift_message));
            saveGiftMessageButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_save_gift_message));
            delayShippingBox.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_delay_shipping));
            checkoutButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart_checkout));
            CommonHelper.applyButtonBackgroundDrawable(appContext, checkoutButton);
            bindListeners();

            // "Reorder" on an order card puts that order's products into the cart first.
            Bundle extras = getIntent().getExtras();
            // An order id in the extras turns the first request into a reorder, which also sends
            // the cart id from the extras.
            if (extras != null && extras.containsKey(AppConstants.extraOrderId)) {
                HashMap<String, String> params = cartParams();
                params.put("order_id", extras.getString(AppConstants.extraOrderId));
                params.put("cart_id", extras.getString(AppConstants.extraCartId));
                sendCartRequest(AppConstants.routeReorder, params);
            } else {
                // A plain opening loads the cart as it stands for this session.
                sendCartRequest(AppConstants.routeGetCartDetails, cartParams());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
