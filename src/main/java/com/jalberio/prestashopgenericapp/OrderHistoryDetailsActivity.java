/*
 * Shows one past order by fetching its details and spreading them over fragments and views.
 * onCreate reads the order ID from the extras, binds and labels the views, hides the scroll view
 * and calls fetchOrderDetails. The network callback passes the body to handleOrderDetailsResponse,
 * which sends a "success" body on to parseOrderDetails. That method maps the JSON with Gson into
 * Main_Order_Details and commits fragments for the heading, both addresses, each product and the
 * totals into their containers. It also fills or hides the shipping, payment, gift wrapping,
 * status history and comment views. The scroll view is shown only once a response status has been
 * handled.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.customs.StatusHistoryAdapter;
import com.jalberio.prestashopgenericapp.fragments.AddressFragment;
import com.jalberio.prestashopgenericapp.fragments.CartProductFragment;
import com.jalberio.prestashopgenericapp.fragments.CartTotalAmountFragment;
import com.jalberio.prestashopgenericapp.fragments.OrderHeadingFragment;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.cart.Products;
import com.jalberio.prestashopgenericapp.models.cart.Total;
import com.jalberio.prestashopgenericapp.models.cart.Vouchers;
import com.jalberio.prestashopgenericapp.models.order_history.Order_history;
import com.jalberio.prestashopgenericapp.models.order_history_details.Main_Order_Details;
import com.jalberio.prestashopgenericapp.models.order_history_details.Status_history;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryDetailsActivity extends FragmentActivity {

    private Context appContext;
    GlobalClass globalApp;

    ProgressBar progressBar;
    ScrollView detailsScrollView;

    /**
     * The containers' IDs are the targets of the fragment transactions, so they must be bound
     * before parseOrderDetails runs.
     */
    LinearLayout shippingAddressContainer, orderSummaryContainer, paymentSummaryContainer,
            orderDetailsContainer, giftWrappingContainer, billingAddressContainer;

    ListView statusHistoryList;

    TextView shippingMethodValue, paymentMethodValue, giftWrappingMessage,
            orderComment;


    TextView shippingMethodTitle, giftWrappingTitle,statusHistoryTitle, orderCommentTitle;

    TextView orderDetailsTitle, shippingDetailsTitle, orderSummaryTitle,
            paymentSummaryTitle, paymentMethodTitle, billingDetailsTitle;

    CardView giftWrappingCard, statusHistoryCard, orderCommentCard;

    /**
     * Stays empty when no extras or no order ID key arrive, and is then posted as an empty
     * order_id.
     */
    String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history_details);

        appContext = getApplicationContext();
        globalApp = ((GlobalClass)appContext);

        // Set the action bar
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this,
                CommonHelper.getLocalizedString(appContext, R.string.app_text_order_details));
        CommonHelper.applyActionBarColor(appContext, actionBar);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Try to fetch the order ID from the previous activity
            if(extras.containsKey(AppConstants.extraOrderId)) {
                orderId = extras.getString(AppConstants.extraOrderId);
            }
        }

        // Without network the no-internet screen opens and every view binding and the fetch are
        // skipped, so all view fields stay null. This class has no onResume, so coming back does
        // not start the fetch.
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            giftWrappingCard = (CardView) findViewById(R.id.cardViewGiftWrapping);
            statusHistoryCard = (CardView) findViewById(R.id.cardViewStatusHistory);
            orderCommentCard = (CardView) findViewById(R.id.cardViewOrderComment);

            detailsScrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);

            shippingAddressContainer = (LinearLayout) findViewById(R.id.linearLayoutShippingAddressFragment);
            billingAddressContainer = (LinearLayout) findViewById(R.id.linearLayoutBillingAddressFragment);
            orderSummaryContainer = (LinearLayout) findViewById(R.id.linearLayoutOrderSummaryFragment);
            paymentSummaryContainer = (LinearLayout) findViewById(R.id.linearLayoutPaymentSummaryFragment);
            orderDetailsContainer = (LinearLayout) findViewById(R.id.linearLayoutOrderDetailsFragment);
            giftWrappingContainer = (LinearLayout) findViewById(R.id.linearLayoutGiftWrappingMessage);

            shippingMethodValue = (TextView) findViewById(R.id.textViewShippingMethod);
            paymentMethodValue = (TextView) findViewById(R.id.textViewPaymentMethod);
            orderDetailsTitle = (TextView) findViewById(R.id.textViewOrderDetails);
            shippingDetailsTitle = (TextView) findViewById(R.id.textViewShippingDetails);
            billingDetailsTitle = (TextView) findViewById(R.id.textViewBillingDetails);
            orderSummaryTitle = (TextView) findViewById(R.id.textViewOrderSummary);
            paymentSummaryTitle = (TextView) findViewById(R.id.textViewPaymentSummary);
            shippingMethodTitle = (TextView) findViewById(R.id.textViewShippingMethodTitle);
            paymentMethodTitle = (TextView) findViewById(R.id.textViewPaymentMethodTitle);
            giftWrappingMessage = (TextView) findViewById(R.id.textViewGiftWrappingMessage);

            giftWrappingTitle = (TextView) findViewById(R.id.textViewGiftWrappingTitle);
            statusHistoryTitle = (TextView) findViewById(R.id.textViewStatusHistoryTitle);
            orderCommentTitle = (TextView) findViewById(R.id.textViewOrderCommentTitle);
            orderComment = (TextView) findViewById(R.id.textViewOrderComment);


            statusHistoryList = (ListView) findViewById(R.id.listViewStatusHistory);

            CommonHelper.applyRegularFont(appContext, orderDetailsTitle);
            CommonHelper.applyRegularFont(appContext, shippingDetailsTitle);
            CommonHelper.applyRegularFont(appContext, billingDetailsTitle);
            CommonHelper.applyRegularFont(appContext, orderSummaryTitle);
            CommonHelper.applyRegularFont(appContext, paymentSummaryTitle);
            CommonHelper.applyRegularFont(appContext, shippingMethodTitle);
            CommonHelper.applyRegularFont(appContext, paymentMethodTitle);

            CommonHelper.applyRegularFont(appContext, giftWrappingTitle);
            CommonHelper.applyRegularFont(appContext, orderCommentTitle);


            orderDetailsTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_order_details));
            shippingDetailsTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_shipping_address));
            orderSummaryTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_order_summary));
            paymentSummaryTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_payment_summary));
            shippingMethodTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_shipping_method));
            paymentMethodTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_payment_method));


            giftWrappingTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_gift_wrapping));
            orderCommentTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_comment));
            statusHistoryTitle.setText(
                    CommonHelper.getLocalizedString(appContext, R.string.app_text_status_history));


            // Stays hidden until handleOrderDetailsResponse has handled a status. onError and the
            // install-module branch both leave it hidden.
            detailsScrollView.setVisibility(View.GONE);

            // Bound before fetchOrderDetails runs because both network callbacks change its
            // visibility.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Fetch the order details
            fetchOrderDetails();
        }
    }

    /**
     * Posts the customer email, a fixed user type and the order ID to the order details route. The
     * request goes through the Volley singleton and is asynchronous, so the screen is filled later
     * by one of the two callbacks below.
     */
    private void fetchOrderDetails() {
        // STEP01: Set the required parameters
        HashMap<String, String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(appContext));
        // Always "registered", whatever the session's guest state is.
        params.put("user_type", "registered");
        params.put("order_id", orderId);



        NetworkModel networkModel = new NetworkModel(getApplicationContext());
        networkModel.setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetOrderDetails)
                .setMessage("OrderHistoryDetailsActivity.java - showOrderDetails - Fetch the history of the order")
                .setHeaderParams(null)
                .setParams(params);

        networkModel.setVolleyCallback(new VolleySingleton.VolleyCallback(){
            @Override
            public void onError(VolleyError error) {
                // On a network error both the details and the progress bar are hidden and no
                // message is shown, so the screen is left without content.
                detailsScrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                // The raw body is passed on unchanged, and handleOrderDetailsResponse checks the
                // status before any parsing of details.
                handleOrderDetailsResponse(result);
            }
        });

        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }


    /**
     * Display the product information from the API response.
     *
     */
    private void showProductSummary(Products products) {
        // STEP01: Get the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // STEP02: Get the FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // STEP03: Create the CartProductFragment
        CartProductFragment cartProductFragment = new CartProductFragment();

        // STEP04: Set the activity name for the click events
        Bundle args = new Bundle();
        // Carries this activity's class name to the fragment so its click events know which screen
        // hosts it.
        args.putString("activityNameForClickEvent",
                "com.jalberio.prestashopgenericapp.OrderHistoryDetailsActivity");

        args.putString("fragmentActivity", "Review Checkout");

        // Each call receives one product, so the fragment shows a single product row.
        args.putSerializable("productInfo", products);


        // This method is called once per product, and each call adds one more fragment to the same
        // container under the same "OrderSummary" tag. Two products therefore stack two fragments,
        // in array order.
        cartProductFragment.setArguments(args);

        // STEP05: Add the fragment
        fragmentTransaction.add(orderSummaryContainer.getId(),
                cartProductFragment, "OrderSummary");

        fragmentTransaction.commit();
    }


    /**
     * Display the order information from the API response.
     *
     */
    private void showOrderHeading(Order_history orderHistory) {
        // Get the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Get the FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Create the OrderHeadingFragment
        OrderHeadingFragment orderHeadingFragment = new OrderHeadingFragment();

        // Set the fragment arguments
        Bundle args = new Bundle();

        args.putString("fragmentActivity", "order history");
        // The whole order history object is handed over as a Serializable argument, and the
        // fragment reads its heading from it.
        args.putSerializable("orderDetails", orderHistory);

        orderHeadingFragment.setArguments(args);

        // Add the fragment
        fragmentTransaction.add(orderDetailsContainer.getId(),
                orderHeadingFragment, "orderHeadingfragment");

        fragmentTransaction.commit();
    }


    /**
     * Display the shipping address.
     *
     */
    private void showShippingAddress(Shipping_address address) {
        // Get the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Get the FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Create the AddressFragment
        AddressFragment addressFragment = new AddressFragment();

        // Set the fragment arguments
        Bundle args = new Bundle();
        args.putString("fragmentActivity", "Order History");
        // The address object is handed over whole, and "Order History" selects the fragment's
        // read-only mode named by that string.
        args.putSerializable("shippingAddress", address);

        addressFragment.setArguments(args);

        // Add the fragment
        fragmentTransaction.add(shippingAddressContainer.getId(),
                addressFragment, "ShippingAddress");

        fragmentTransaction.commit();
    }


    /**
     * The body arrives already checked for "success". Every failure inside is reported as a toast
     * and a logged error, not rethrown.
     */
    private void parseOrderDetails(String result) {
        try
        {
            // Prepare the JSON
            result = result.replaceAll("&quot;", "\\\\\"");
            // This runs after the quote step. So "&amp;quot;" is first left alone and then becomes
            // "&quot;", kept as literal text and not turned into a quote.
            result = result.replaceAll("&amp;", "&");

            // A body that is not valid JSON throws JSONException here and reaches the outer catch.
            final JSONObject json = new JSONObject(result);

            try
            {
                final Gson gson = new Gson();
                // Gson maps the re-serialized JSON onto the model by field name. Missing fields
                // stay null and cause a NullPointerException further down, which the inner catch
                // handles.
                Main_Order_Details orderDetails = gson.fromJson(json.toString(),
                        Main_Order_Details.class);

                // STEP01: Fetch and set the order details
                showOrderHeading(orderDetails.getOrder_details().getOrder_history());

                // STEP02: Fetch and set the shipping address
                showShippingAddress(orderDetails.getOrder_details().getShipping_address());

                // STEP03: Fetch and set the billing address
                if(orderDetails.getOrder_details().getBilling_address() != null) {
                    // The billing section title is shown only when a billing address exists. The
                    // container itself is not hidden.
                    billingDetailsTitle.setVisibility(View.VISIBLE);
                    showBillingAddress(orderDetails.getOrder_details().getBilling_address());
                }else {
                    billingDetailsTitle.setVisibility(View.GONE);
                }

                // show products
                Products[] products = orderDetails.getOrder_details().getProducts();
                // A missing products array throws here. By then the heading and address fragments
                // are already committed and stay on screen.
                for (Products product : products) {
                    // add the product to the order summary
                    showProductSummary(product);
                }

                // set the shipping method
                shippingMethodValue.setText(orderDetails.getOrder_details().getShipping_method().getName());
                // The font is applied after the text is set. The same order is used for the
                // payment method and the gift message.
                CommonHelper.applyRegularFont(appContext, shippingMethodValue);

                // set the payment method
                paymentMethodValue.setText(orderDetails.getOrder_details().getPayment_method().getName());
                CommonHelper.applyRegularFont(appContext, paymentMethodValue);

                // Fetch and set review summary to customer
                showPaymentSummary(orderDetails.getOrder_details().getTotal(),
                        orderDetails.getOrder_details().getVouchers());

                // The card is hidden unless both flags equal "1" (case is ignored). For example,
                // available "1" with applied "0" hides the title and card. When both are "1", an
                // empty message hides only the inner container, so the card and title stay
                // visible.
                if(!orderDetails.getOrder_details().getGift_wrapping().getAvailable().equalsIgnoreCase("1") ||
                        !orderDetails.getOrder_details().getGift_wrapping().getApplied().equalsIgnoreCase("1")
                        )
                {
                    giftWrappingTitle.setVisibility(View.GONE);
                    giftWrappingCard.setVisibility(View.GONE);
                } else if(!orderDetails.getOrder_details().getGift_wrapping().getMessage().trim().isEmpty()){
                    giftWrappingMessage.setText(orderDetails.getOrder_details().getGift_wrapping().getMessage().trim());
                    CommonHelper.applyRegularFont(appContext, giftWrappingMessage);
                }
                else
                {
                    giftWrappingContainer.setVisibility(View.GONE);
                }

                // A null status history array throws here rather than taking the else branch.
                if(orderDetails.getOrder_details().getStatus_history().length > 0) {
                    // Show the status history of the order
                    List<Status_history> statusHistoryItems = new ArrayList<>();

                    Status_history[] statusHistoryArray = orderDetails.getOrder_details().getStatus_history();

                    // The array is copied into a List because StatusHistoryAdapter is built from a
                    // List.
                    for (Status_history statusHistory : statusHistoryArray) {
                        statusHistoryItems.add(statusHistory);
                    }

                    StatusHistoryAdapter statusHistoryAdapter =
                            new StatusHistoryAdapter(appContext,
                                    R.layout.list_status_history_row, statusHistoryItems);

                    statusHistoryList.setAdapter(statusHistoryAdapter);
                } else {
                    statusHistoryTitle.setVisibility(View.GONE);
                    statusHistoryCard.setVisibility(View.GONE);
                }

                // The comment is trimmed before the check, so a comment of only spaces counts as
                // empty and hides the card.
                if (!orderDetails.getOrder_details().getOrder_comment().trim().isEmpty()) {
                    orderComment.setText(orderDetails.getOrder_details().getOrder_comment().trim());

                    orderCommentTitle.setVisibility(View.VISIBLE);
                    orderCommentCard.setVisibility(View.VISIBLE);
                } else {
                    orderCommentTitle.setVisibility(View.GONE);
                    orderCommentCard.setVisibility(View.GONE);
                }

            }
            catch (Exception ex)
            {
                // This catches any runtime failure while filling the screen. Fragments committed
                // before the failure remain.
                Toast.makeText(appContext, "Something went wrong. " +
                        "Please try again.", Toast.LENGTH_SHORT).show();
                CommonHelper.logActivityError(appContext, CommonHelper
                                .getUserEmail(appContext), "OrderHistoryDetailsActivity",
                        "parseResult", ex.getMessage());
            }
        }
        catch (JSONException je)
        {
            // Reached only when the JSONObject constructor fails. Gson and view errors are caught
            // by the inner handler.
            Toast.makeText(appContext, "Something went wrong. " +
                    "Please try again.", Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper
                            .getUserEmail(appContext), "OrderHistoryDetailsActivity",
                    "parseResult", je.getMessage());
        }
    }



    /**
     * Display the overall payable amounts.
     *
     */
    private void showPaymentSummary(Total[] attributesList,Vouchers[] discountsList)
    {
        //Get the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Get the FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //Create the CartTotalAmountFragment
        CartTotalAmountFragment fragment;

        // Transfer the total attributes to the next screen
        ArrayList<Total> attributesArrList = new ArrayList<>();
        // The array is copied into an ArrayList so it can be passed with putSerializable. The
        // vouchers array is passed as it is.
        for (Total attribute : attributesList)
        {
            attributesArrList.add(attribute);
        }

        fragment = new CartTotalAmountFragment();

        // Set the activity name for the click events
        Bundle args = new Bundle();
        args.putString("activityNameForClickEvent",
                "com.jalberio.prestashopgenericapp.OrderHistoryDetailsActivity");

        args.putSerializable("attributesHashMap", attributesArrList);
        args.putSerializable("discountsHashMap", discountsList);

        fragment.setArguments(args);

        /** Replace the fragment */
        fragmentTransaction.replace(paymentSummaryContainer.getId(),
                fragment, "PaymentSummary");

        /** Commit the transaction */
        fragmentTransaction.commit();
    }


    /**
     * Shows the billing address in the same way showShippingAddress does, but in the billing
     * container under the "BillingAddress" tag. It is called only when a billing address exists.
     */
    private void showBillingAddress(Shipping_address address) {
        // Get the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Get the FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Create the AddressFragment
        AddressFragment addressFragment = new AddressFragment();

        // Set the fragment arguments
        Bundle args = new Bundle();
        // The billing address reuses the "shippingAddress" argument key, since AddressFragment
        // reads only that key in the "Order History" mode.
        args.putString("fragmentActivity", "Order History");
        args.putSerializable("shippingAddress", address);

        addressFragment.setArguments(args);

        // Add the fragment
        fragmentTransaction.add(billingAddressContainer.getId(),
                addressFragment, "BillingAddress");

        fragmentTransaction.commit();
    }



    /**
     * Handle the response received from the order details API.
     */
    private void handleOrderDetailsResponse(String result) {
        // JSONObject.getString throws when a key is missing. So a body without install_module,
        // status or message goes to the catch, which leaves the scroll view hidden and the
        // progress bar unchanged.
        try {
            JSONObject json = new JSONObject(result);

            // Check for the module info
            String moduleInfo = json.getString("install_module");
            // A non-empty install module text shows a warning dialog and stops there. The scroll
            // view is not shown and the progress bar is not hidden.
            if (!moduleInfo.toString().trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, moduleInfo.toString().trim());

            } else {
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // parseOrderDetails reparses the raw string after its entity replacements, so
                    // this JSONObject is used only for the status fields.
                    parseOrderDetails(result.toString());
                } else if (status.equalsIgnoreCase("failure")) {
                    // On "failure" the server's own message is shown. Any other status shows the
                    // generic error text.
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext, AppConstants.genericErrorMessage, Toast.LENGTH_SHORT).show();
                }

                // This runs for every status branch, so on "failure" the scroll view is shown with
                // only its static titles.
                detailsScrollView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Toast.makeText(appContext, "Something went wrong. " +
                    "Please try again.", Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper
                            .getUserEmail(appContext), "OrderHistoryDetailsActivity",
                    "showOrderDetails", e.getMessage());
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int mainItemID = item.getItemId();
        // The home button only finishes this screen, which returns to whatever started it.
        if (mainItemID == android.R.id.home) {
            OrderHistoryDetailsActivity.this.finish();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
