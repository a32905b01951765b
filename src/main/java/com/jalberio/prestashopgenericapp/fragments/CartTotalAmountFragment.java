/*
 * Draws the cart's voucher rows and total rows into a linear layout. onCreateView reads the host
 * activity name, a list of Total and an array of Vouchers from its arguments, then renderTotals
 * adds the voucher rows first and one row per total after them. Each row is built in code as a
 * horizontal layout split 2:1 between name and value. On the shopping bag screen each voucher gets
 * a remove icon; a tap posts a remove_voucher request. handleRemoveVoucherResponse then updates
 * the cart count and has ShoppingBagActivity re-parse the cart. On review checkout, the fragment
 * asks ReviewCheckoutActivity to show its content once the rows are in place.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.ReviewCheckoutActivity;
import com.jalberio.prestashopgenericapp.ShoppingBagActivity;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.cart.Total;
import com.jalberio.prestashopgenericapp.models.cart.Vouchers;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartTotalAmountFragment extends Fragment {
    /**
     * The host this fragment is attached to.
     */
    private FragmentActivity activity;
    /**
     * Rows are only appended here, never cleared, so each renderTotals call adds a full new set.
     */
    LinearLayout cartItemsLayout;
    /**
     * Decides whether voucher rows get remove icons and whether ReviewCheckoutActivity is told to
     * show its content.
     */
    String activityName = "";
    /**
     * onCreateView replaces this with the list from the arguments.
     */
    public ArrayList<Total> totals = new ArrayList<>();
    Vouchers[] vouchers;
    private GlobalClass globalClass;

    public CartTotalAmountFragment() {
    }

    /**
     * Casts the host to ShoppingBagActivity, so it only works there; the remove icon that calls it
     * is added only on that screen. The request sends an empty product list, wrapped as the string
     * {"cart_products":[]}, with the voucher id and request_type remove_voucher.
     */
    private void removeVoucher(final String voucher) {
        ((ShoppingBagActivity) getActivity()).showProgress();
        final JSONObject productInformation = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            productInformation.put("cart_products", jArray);
            String jsonCartProductInformation = productInformation.toString();
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("cart_products", jsonCartProductInformation);
            params.put("session_data", globalClass.getCartSessionData());
            params.put("voucher", voucher);
            params.put("email", CommonHelper.getUserEmail(getActivity().getApplicationContext()));
            params.put("user_type", "");
            params.put("request_type", "remove_voucher");

            // The callbacks below return to handleRemoveVoucherResponse on success, or hide the
            // progress and show the generic message on error.
            NetworkModel createNetworkModel = new NetworkModel(activity)
                    .setURL(AppConstants.routeRemoveVoucher)
                    .setActivity(getActivity())
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage("FragmentCartTotalAmount.java - removeVoucherFromTotal - Remove voucher cost from total")
                    .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            handleRemoveVoucherResponse(result);
                        }

                        @Override
                        public void onError(VolleyError result) {
                            // Nothing is shown once the user has left the screen
                            if (getActivity() == null) {
                                return;
                            }
                            ((ShoppingBagActivity) getActivity()).hideProgress();
                            Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
            // Adding request to request queue
            VolleySingleton.getInstance(getActivity().getApplicationContext()).sendRequest(createNetworkModel);
        } catch (Exception e) {
            // Shows the raw exception text and prints the stack trace.
            Toast.makeText(activity, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per voucher: a right-aligned name, an optional remove icon and the value.
     * Passing null throws at the length check.
     */
    private void addVoucherRows(Vouchers[] vouchers) {
        final float scale = getResources().getDisplayMetrics().density;
        // 5dp becomes pixels with rounding; for example, density 2.0 gives 10.5, truncated to 10.
        int pixels = (int) (5 * scale + 0.5f);
        if(vouchers.length>0) {
            for (final Vouchers voucher : vouchers) {
                LinearLayout cartRow = new LinearLayout(activity);
                LinearLayout.LayoutParams cartRowWParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Inside the row, children weighted 2 and 1 with zero width share it 2/3 to 1/3.
                cartRowWParam.weight = 3;
                cartRow.setOrientation(LinearLayout.HORIZONTAL);
                cartRow.setLayoutParams(cartRowWParam);

                LinearLayout.LayoutParams textBoxWidthParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                textBoxWidthParam.weight = 2;
                LinearLayout.LayoutParams textBoxWidthParamPrice = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                textBoxWidthParamPrice.weight = 1;
                LinearLayout cartRowFirstComponent = new LinearLayout(activity);
                LinearLayout.LayoutParams cartRowFirstComponentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textBoxWidthParam.gravity = Gravity.RIGHT;
                // This top margin is 5 raw pixels, not dp.
                textBoxWidthParam.setMargins(0, 5, 0, 0);
                cartRowFirstComponent.setOrientation(LinearLayout.HORIZONTAL);
                cartRowFirstComponent.setLayoutParams(textBoxWidthParam);
                cartRowFirstComponent.setGravity(Gravity.RIGHT);

                TextView nameView = new TextView(activity);
                nameView.setGravity(Gravity.RIGHT);
                nameView.setPadding(pixels, pixels, pixels, pixels);
                String str_value = voucher.getName();
                nameView.setText(str_value);
                nameView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));
                CommonHelper.applyRegularFont(activity, nameView);
                cartRowFirstComponent.addView(nameView);

                if (activityName != null && activityName.equalsIgnoreCase("com.jalberio.prestashopgenericapp.ShoppingBagActivity")) {
                    ImageView imageRemoveIcon = new ImageView(activity);
                    imageRemoveIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageRemoveIcon.setPadding(0, 20, 10, 0);
                    // setOnClickListener below makes the view clickable again, so taps still reach
                    // the listener.
                    imageRemoveIcon.setClickable(false);
                    imageRemoveIcon.setBackgroundResource(R.drawable.ic_close_circle_outline_color_24dp);
                    imageRemoveIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The voucher's id is sent as the "voucher" parameter.
                            removeVoucher(voucher.getId());
                        }
                    });
                    cartRowFirstComponent.addView(imageRemoveIcon);
                }

                TextView valueView = new TextView(activity);
                valueView.setGravity(Gravity.RIGHT);
                valueView.setPadding(pixels, pixels, pixels, pixels);
                valueView.setLayoutParams(textBoxWidthParamPrice);
                str_value = voucher.getValue();
                valueView.setText(str_value);
                CommonHelper.applyRegularFont(activity, valueView);
                cartRow.addView(cartRowFirstComponent);
                cartRow.addView(valueView);

                //Add row to cart list
                cartItemsLayout.addView(cartRow);
            }
        }
    }

    /**
     * Same pattern as the other response handlers: install_module first, then status. On success
     * the global cart count comes from cart.total_cart_items before ShoppingBagActivity re-parses
     * the whole response.
     */
    private void handleRemoveVoucherResponse(String result) {
        // Nothing is shown once the user has left the screen
        if (getActivity() == null) {
            return;
        }
        ((ShoppingBagActivity) getActivity()).hideProgress();
        try {
            JSONObject responseJsonObject = new JSONObject(result);

            String installModule = responseJsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(getActivity(), installModule.trim());
            } else {
                String status = responseJsonObject.getString("status");
                String message = responseJsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    JSONObject cartJsonObject = responseJsonObject.getJSONObject("cart");
                    int totalCartItems = cartJsonObject.getInt("total_cart_items");
                    CommonHelper.updateCartCount(getActivity().getApplicationContext(), totalCartItems);
                    ((ShoppingBagActivity) getActivity()).parseCart(result);
                    // Success and failure dialogs appear only for a non-empty message; a failure
                    // without a message shows nothing.
                    if (!message.trim().isEmpty()) {
                        ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!message.trim().isEmpty()) {
                        ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                    }
                } else {
                    Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            // Logs under the labels "FragmentCartItem" and "removeVoucherFromTotal".
            CommonHelper.logActivityError(activity, CommonHelper.getUserEmail(activity), "FragmentCartItem", "removeVoucherFromTotal", e.getMessage());
        }
    }

    /**
     * Appends voucher rows, then one row per total, each with a grey name and a right-aligned
     * value. Calling it again adds the rows a second time.
     */
    public void renderTotals() {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (5 * scale + 0.5f);

        addVoucherRows(vouchers);
        for (Total total : totals) {
            LinearLayout cartRow = new LinearLayout(activity);
            LinearLayout.LayoutParams cartRowLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cartRowLayoutParam.weight = 3;
            cartRow.setOrientation(LinearLayout.HORIZONTAL);
            cartRow.setLayoutParams(cartRowLayoutParam);
            LinearLayout.LayoutParams textBoxWidthParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            textBoxWidthParam.weight = 2;
            LinearLayout.LayoutParams textBoxWidthParamPrice = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            textBoxWidthParamPrice.weight = 1;
            TextView nameView = new TextView(activity);
            nameView.setGravity(Gravity.RIGHT);
            nameView.setPadding(pixels, pixels, pixels, pixels);
            nameView.setLayoutParams(textBoxWidthParam);
            String str_value = total.getName();
            nameView.setText(str_value);
            nameView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));
            CommonHelper.applyRegularFont(activity, nameView);

            TextView valueView = new TextView(activity);
            valueView.setGravity(Gravity.RIGHT);
            valueView.setPadding(pixels, pixels, pixels, pixels);
            valueView.setLayoutParams(textBoxWidthParamPrice);
            str_value = total.getValue();
            valueView.setText(str_value);
            // A total named "Total Price" or "totals", in any case, gets its value in green.
            if (total.getName().toLowerCase().equalsIgnoreCase("Total Price") || total.getName().toLowerCase().equalsIgnoreCase("totals")) {
                valueView.setTextColor(ContextCompat.getColor(activity, R.color.dark_green));
            }
            CommonHelper.applyRegularFont(activity, valueView);
            cartRow.addView(nameView);
            cartRow.addView(valueView);

            //Add row to cart list

            cartItemsLayout.addView(cartRow);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host as a FragmentActivity for building views and toasts; GlobalClass comes
        // from the application context.
        this.activity = (FragmentActivity) activity;
        globalClass = (GlobalClass) getActivity().getApplicationContext();
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart_total_amount, container, false);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The totals and vouchers must be given; a missing one makes renderTotals throw.
        activityName = getArguments().getString("activityNameForClickEvent");
        // These keys hold an ArrayList of Total and a Vouchers array; renderTotals uses both.
        totals = (ArrayList<Total>) getArguments().getSerializable("attributesHashMap");
        vouchers = (Vouchers[]) getArguments().getSerializable("discountsHashMap");
        cartItemsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCartAmountItems);
        // Rows are added before the checkout screen is told to show its content.
        renderTotals();
        if (activityName != null && activityName.equalsIgnoreCase("com.jalberio.prestashopgenericapp.ReviewCheckoutActivity")) {
            ((ReviewCheckoutActivity) getActivity()).showCheckoutContent();
        }
        return view;
    }
}
