/*
 * Shows one shop product and lets the user order it, save it to the wishlist or review its seller.
 * onCreate reads the product id from the launching intent, binds the views and posts a details
 * request. handleProductResponse passes the JSON to parseProductDetails, which fills the header
 * views, stores the string order flags (availableForOrder, allowOutOfStock, outOfStock,
 * hasFileCustomization) and basePrice, and stacks section fragments into fragmentContainer.
 * updateCombination matches the chosen option values against the product's combinations to set
 * productAttributeId, price and stock. The add-to-cart listener checks those shared flags, builds
 * a JSON payload from the option and customization fragments, posts it, and on success stores the
 * new cart session data and opens the shopping bag.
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
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.fragments.AttachmentsFragment;
import com.jalberio.prestashopgenericapp.fragments.CustomizationFragment;
import com.jalberio.prestashopgenericapp.fragments.OptionFragment;
import com.jalberio.prestashopgenericapp.fragments.ProductDescriptionFragment;
import com.jalberio.prestashopgenericapp.fragments.ProductScrollFragment;
import com.jalberio.prestashopgenericapp.fragments.SellerDetailsFragment;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.home.Products;
import com.jalberio.prestashopgenericapp.models.product.Accessories_items;
import com.jalberio.prestashopgenericapp.models.product.Combinations;
import com.jalberio.prestashopgenericapp.models.product.Customizable_items;
import com.jalberio.prestashopgenericapp.models.product.Images;
import com.jalberio.prestashopgenericapp.models.product.Main_Product;
import com.jalberio.prestashopgenericapp.models.product.Options;
import com.jalberio.prestashopgenericapp.models.product.Pack_items;
import com.jalberio.prestashopgenericapp.models.product.Product;
import com.jalberio.prestashopgenericapp.models.product.Product_attachments;
import com.jalberio.prestashopgenericapp.models.product.Product_info;
import com.jalberio.prestashopgenericapp.models.product.Seller_details;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for every slide that setupImageSlider adds. A tap on any image
 * therefore opens the full-screen viewer with the complete URL list.
 */
public class ProductActivity extends FragmentActivity implements com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener {
    /**
     * Its background switches between the themed drawable and button_disable to show whether the
     * product can be ordered. Clicks stay enabled in both states, so the listener in
     * setAddToCartListener is what actually refuses an order that is not allowed.
     */
    public Button addToCartButton;
    public Button addToWishlistButton;
    /**
     * Set to true once an add-to-cart click passes the availability checks, and reset to false in
     * onStart.
     */
    public boolean addingToCart = false;
    private Context appContext;
    /**
     * onCreate rebuilds this as store URL + route + API version.
     */
    private String cartUrl = AppConstants.routeAddToCart;
    LinearLayout fragmentContainer;
    GlobalClass globalClass;
    private SliderLayout imageSlider;
    private String productDetailsUrl = AppConstants.routeGetProductDetails;
    ProgressBar progressBar;
    /**
     * Taken from the intent extras; it stays null when the extra is absent. The same id is sent
     * with the details request, the cart payload and the wishlist calls.
     */
    private String productId;
    /**
     * Read only after a successful add to cart, to remove the matching wishlist entry when the
     * screen was reached through the wishlist login flow.
     */
    private String wishlistProductAttributeId;
    ScrollView scrollView;
    LinearLayout overflowButtonsLayout;
    private Menu optionsMenu;
    /**
     * Holds the tags in the order the options arrive, each as "optionFragment_<id>". The cart
     * listener reads the option id back from the tag. updateCombination depends on this order,
     * because it compares the selections positionally with combination codes.
     */
    ArrayList<String> optionFragmentTags = new ArrayList<String>();
    TextView productNameView;
    TextView priceView;
    TextView discountPriceView;
    TextView discountPercentageView;
    TextView newProductView;
    TextView onSaleView;
    TextView stockStatusView;
    /**
     * Filled in image order by parseProductDetails and passed whole to the image viewer. It is
     * only ever appended to.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    View centerLine;
    LinearLayout discountLayout;

    //For Write Review Overlay
    RelativeLayout writeReviewLayout;
    Button cancelReviewButton;
    Button saveReviewButton;

    /**
     * When the intent names the wishlist activity here and the user is logged in, a successful add
     * to cart also removes the product from the wishlist.
     */
    private String loginSuccessActivityName = "";

    //For user details form
    RatingBar ratingBar;
    EditText titleEditText;
    EditText commentEditText;

    //ProgressBar
    com.afollestad.materialdialogs.MaterialDialog progressDialog;

    //youtube video player
    LinearLayout youtubeCard;

    /**
     * Filled once from the product response by addCombinations. updateCombination searches it
     * after each option change.
     */
    ArrayList<Combinations> combinations = new ArrayList<Combinations>(); //Combinations
    /**
     * Holds the discount price when a discount applies and the regular price otherwise.
     * updatePriceAndStock falls back to it whenever a combination reports price "0".
     */
    String basePrice = ""; //Base Price
    /**
     * Reset to true at the start of collectCustomizationDetails and set to false by any empty
     * required field. The cart listener reads it right after that call.
     */
    Boolean customizationValid = true; //Customization valid or not

    /**
     * When true, every add-to-cart click shows customizationMessage instead of ordering. This
     * check runs before any other.
     */
    Boolean hasFileCustomization = false; //If product requires file customization, it cannot be added to cart
    /**
     * The flags below hold "1"/"0" strings from the response and stay "" until parsed. The cart
     * listener only blocks on an exact "0" (or on outOfStock "1"), so an empty value never blocks.
     * For example, combinationAvailable stays "" for a product whose options were never changed.
     */
    String allowOutOfStock = "";
    String outOfStock = "";
    String availableForOrder = "";
    String showPrice = "";
    String combinationAvailable = "";
    /**
     * Stays "" until a combination matches in updateCombination. A later mismatch leaves the
     * previous match in place. Sent as id_product_attribute.
     */
    String productAttributeId = "";
    String minimalQuantity = "";
    /**
     * Filled only when the product has file customization. It is the toast text shown on an
     * add-to-cart click.
     */
    String customizationMessage = "";

    /**
     * Set to true when the details request ends, whether it succeeded or failed. The wishlist and
     * cart menu items do nothing before then.
     */
    private boolean requestFinished = false;

    /**
     * Sets outOfStock to "0" when quantity covers the minimal quantity and to "1" when it does not,
     * so "1" means out of stock. For example, quantity 3 with minimum 5 counts as out of stock.
     * The add-to-cart button keeps its enabled look when out of stock only if the product is
     * orderable, allows out-of-stock orders and has no file customization.
     */
    private void updateStockStatus(int quantity, int minimalQuantity) {
        // The parameter shadows the field, so the field is set through this. It is kept as a
        // string because the cart payload sends it unchanged as minimal_quantity.
        this.minimalQuantity = String.valueOf(minimalQuantity);

        if (quantity >= minimalQuantity) {
            outOfStock = "0";
            // Restoring the themed look only for orderable products without file customization
            // keeps an earlier disabled look for products that still cannot be ordered.
            if (availableForOrder.equalsIgnoreCase("1") && !hasFileCustomization) {
                CommonHelper.applyButtonBackgroundDrawable(appContext, addToCartButton);
            }

            stockStatusView.setBackgroundResource(R.drawable.in_stock_shape);
            stockStatusView.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_instock));
            stockStatusView.setTextColor(ContextCompat.getColor(appContext, R.color.in_stock_color));
        } else {
            outOfStock = "1";

            if (availableForOrder.equalsIgnoreCase("1") && allowOutOfStock.equalsIgnoreCase("1") && !hasFileCustomization) {
                CommonHelper.applyButtonBackgroundDrawable(appContext, addToCartButton);
            } else {
                // Covers out-of-stock products that are not orderable, or that disallow
                // out-of-stock orders, or that need a file customization.
                addToCartButton.setBackgroundResource(R.color.button_disable);
            }

            stockStatusView.setBackgroundResource(R.drawable.out_of_stock_shape);
            stockStatusView.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_outstock));
            stockStatusView.setTextColor(ContextCompat.getColor(appContext, R.color.out_of_stock_color));
        }

        // The badge stays hidden until the first stock evaluation, so a product whose response
        // lacks allow_out_of_stock never shows it.
        stockStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one OptionFragment per option and records its tag, so later code can find the fragment
     * again by iterating optionFragmentTags. The cart listener recovers the option id as the
     * second underscore-separated part of the tag: for example, tag optionFragment_4 gives 4.
     */
    private void addOptionFragment(Options productOptions) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new OptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", productOptions.getTitle());
        bundle.putString("headingPopup", "Select " + productOptions.getTitle());
        bundle.putSerializable("optionItems", productOptions.getItems());
        fragment.setArguments(bundle);

        String optionFragmentTag = "optionFragment_" + productOptions.getId();
        optionFragmentTags.add(optionFragmentTag);
        // All section fragments go into the same container. They appear in the order
        // parseProductDetails commits them: options, customization, description, sellers, pack,
        // attachments, accessories.
        fragmentTransaction.add(fragmentContainer.getId(), fragment, optionFragmentTag);
        fragmentTransaction.commit();
    }

    /**
     * Copies each accessory into the Products model that ProductScrollFragment receives, keeping
     * id, name, image, price and discount fields. It also passes this activity's class name under
     * activityNameForClickEvent.
     */
    private void addAccessoriesFragment(Product product) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        ArrayList<Products> productArrayList = new ArrayList<Products>();

        for (Accessories_items accessoryItem : product.getAccessories().getAccessories_items()) {
            Products accessoryProduct = new Products();
            accessoryProduct.setId(accessoryItem.getId());
            accessoryProduct.setName(accessoryItem.getName());
            accessoryProduct.setSrc(accessoryItem.getSrc());
            accessoryProduct.setPrice(accessoryItem.getPrice());
            accessoryProduct.setDiscount_price(accessoryItem.getDiscount_price());
            accessoryProduct.setDiscount_percentage(accessoryItem.getDiscount_percentage());

            productArrayList.add(accessoryProduct);
        }

        Fragment fragment = new ProductScrollFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonHelper.getLocalizedString(appContext, R.string.app_text_accessories));
        bundle.putSerializable("sproductDetails", productArrayList);
        bundle.putString("activityNameForClickEvent", "com.jalberio.prestashopgenericapp.ProductActivity");
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, "accessoriesFragment");
        fragmentTransaction.commit();
    }

    /**
     * Builds a label-to-value map whose first entry is the minimal quantity under its localized
     * label. A product_info entry whose name equals that label replaces the value, and any
     * duplicate names keep only the last value.
     */
    private void addDescriptionFragment(Product product, String minimal_quantity) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        HashMap<String, String> productAttributes = new HashMap<String, String>();

        //Additional Product Information
        productAttributes.put(CommonHelper.getLocalizedString(appContext, R.string.app_text_minimal_quantity), minimal_quantity);
        for (Product_info productInfo : product.getProduct_info()) {
            productAttributes.put(productInfo.getName(), productInfo.getValue());
        }

        Fragment fragment = new ProductDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonHelper.getLocalizedString(appContext, R.string.app_text_product_info_and_care));
        bundle.putString("textDescription", product.getDescription());
        bundle.putSerializable("attributesHashMap", productAttributes);
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, "descriptionFragment");
        fragmentTransaction.commit();
    }

    /**
     * Called once per seller in the response, so a product with several sellers gets several
     * fragments under the same tag.
     */
    private void addSellerFragment(Seller_details sellerData) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new SellerDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonHelper.getLocalizedString(appContext, R.string.app_text_seller_details));
        bundle.putSerializable("sellerDetails", sellerData);
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, "sellerDetailFragment");
        fragmentTransaction.commit();
    }

    /**
     * Posts the review to the user-comment URL with the trimmed title and text, the rating and the
     * user's email. The loading dialog shown here is hidden by either callback.
     */
    private void saveUserReview(String sellerId) {
        showLoading(); //Displaying loading indicator

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        params.put("title", titleEditText.getText().toString().trim());
        params.put("text", commentEditText.getText().toString().trim());
        // The float rating becomes its string form: for example, four stars gives "4.0".
        params.put("rating", String.valueOf(ratingBar.getRating()));
        params.put("email", CommonHelper.getUserEmail(appContext));
        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.saveUserCommentPageUrl).setMessage("ProductActivity.java - saveUserDetails - Save User Reviews for the seller")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideLoading(); //Hiding loading indicator
                        Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // handleSaveReviewResponse hides the loading dialog itself before parsing.
                        handleSaveReviewResponse(result);
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Shows the product's attachments under the download heading. It is only called when the list
     * is non-empty.
     */
    private void addAttachmentsFragment(ArrayList<Product_attachments> product_attachments) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new AttachmentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonHelper.getLocalizedString(appContext, R.string.app_text_download));
        bundle.putSerializable("productAttachment", product_attachments);
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, "product attachment array");
        fragmentTransaction.commit();
    }

    /**
     * Appends to the shared list and never clears it. It is called once per successful product
     * parse.
     */
    private void addCombinations(Combinations[] itemCombinations) {
        for(Combinations combination: itemCombinations) {
            this.combinations.add(combination);
        }
    }

    /**
     * Treats whitespace-only text as empty. A valid field has any earlier error removed, so the
     * error icon disappears once the user fills it in.
     */
    private boolean validateRequired(EditText editText) {
        boolean valid = true;

        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(CommonHelper.getLocalizedString(appContext, R.string.app_text_required));
            valid = false;
        } else {
            editText.setError(null);
        }

        return valid;
    }

    /**
     * Same conversion as addAccessoriesFragment, applied to the items of a product pack and shown
     * under the pack-content heading.
     */
    private void addPackFragment(Product product) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        ArrayList<Products> productArrayList = new ArrayList<Products>();

        for (Pack_items packItems : product.getPack_products().getPack_items()) {
            Products packProduct = new Products();
            packProduct.setId(packItems.getId());
            packProduct.setName(packItems.getName());
            packProduct.setSrc(packItems.getSrc());
            packProduct.setPrice(packItems.getPrice());
            packProduct.setDiscount_price(packItems.getDiscount_price());
            packProduct.setDiscount_percentage(packItems.getDiscount_percentage());

            productArrayList.add(packProduct);
        }

        Fragment fragment = new ProductScrollFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonHelper.getLocalizedString(appContext, R.string.app_text_pack_content));
        bundle.putSerializable("sproductDetails", productArrayList);
        bundle.putString("activityNameForClickEvent", "com.jalberio.prestashopgenericapp.ProductActivity");
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, "packProductFragment");
        fragmentTransaction.commit();
    }

    /**
     * Expects an install_module key in every response; if it is missing, getString throws and the
     * catch shows the generic error toast. A non-empty install_module is shown as a warning and
     * the status is not read.
     */
    private void handleSaveReviewResponse(String jsonResponse) {
        try {
            hideLoading(); //Hiding loading indicator

            String status = "";
            String message = "";

            //Parsing JSON Response
            JSONObject jsonObjectResponse = new JSONObject(jsonResponse);

            String installModule = jsonObjectResponse.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(ProductActivity.this, installModule.trim());
            } else { //Valid JSON Response

                status = jsonObjectResponse.getString("status");
                message = jsonObjectResponse.getString("message");
                // Only a success hides and empties the form. A failure leaves it open, with the
                // user's text intact, for another try.
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    hideReviewForm();
                    clearReviewFields();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    // Any status other than success or failure gets the generic message rather
                    // than the server's text.
                    Toast.makeText(appContext, AppConstants.genericErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ProductActivity", "saveUserDetails", e.getMessage());
        }
    }

    /**
     * Hands the raw customizable-item array to the fragment. collectCustomizationDetails later
     * reads the fields back through the same tag.
     */
    private void addCustomizationFragment(Product product) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        //Adding Customization Fields Fragment
        Fragment fragment = new CustomizationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonHelper.getLocalizedString(appContext, R.string.app_text_customization));
        bundle.putSerializable("customizableItems", product.getCustomization_fields().getCustomizable_items());
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, "customizationFieldsFragment");
        fragmentTransaction.commit();
    }

    /**
     * The argument is the whole JSON object built by the cart listener, sent as one string under
     * cart_products. The current cart session data is sent next to it.
     */
    private void addProductToCart(String toAddCartProducts) {
        //Creating a request parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cart_products", toAddCartProducts);
        params.put("session_data", globalClass.getCartSessionData());

        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeAddToCart).setMessage("ProductActivity.java - addProductToCart - Adding product to cart")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        handleAddToCartResponse(result);
                    }
                });
        VolleySingleton.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * A non-empty install_module shows a warning and stops. Of the other statuses, only success
     * and failure have handling; any other value does nothing.
     */
    private void handleAddToCartResponse(String jsonResponse) {
        try {
            JSONObject jsonObjectResponse;
            String status = "";
            String message = "";

            //Parsing JSON Response
            jsonObjectResponse = new JSONObject(jsonResponse);

            String installModule = jsonObjectResponse.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(ProductActivity.this, installModule.trim());
            } else { //Valid JSON Response
                status = jsonObjectResponse.getString("status");

                if (status.equalsIgnoreCase("success")) {
                    // The session data is stored both in memory and in preferences, so later cart
                    // requests, including ones after a restart, send the updated value.
                    String sessionData = jsonObjectResponse.getString("session_data");

                    //Updating the session data variables
                    globalClass.setCartSessionData(sessionData);
                    AppPreferences.setCartSessionData(appContext, sessionData);

                    //Updating Shopping Cart And Wishlist
                    if (globalClass.isLoggedIn() && loginSuccessActivityName.equalsIgnoreCase("com.jalberio.prestashopgenericapp.WishlistActivity")) {
                        //Remove the product from Wishlist
                        CommonHelper.removeProductFromWishlist(appContext, appContext, productId, wishlistProductAttributeId, "");
                    }

                    // The shopping bag opens only after a successful add, so the user sees the
                    // updated cart.
                    Intent intent = new Intent(ProductActivity.this, ShoppingBagActivity.class);
                    startActivity(intent);
                } else if (status.equalsIgnoreCase("failure")) {
                    message = jsonObjectResponse.getString("message");
                    // The server message is shown with a literal "Failure: " prefix.
                    Toast.makeText(appContext, "Failure: " + message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ProductActivity", "addProductToCart", e.getMessage());
        }
    }

    /**
     * requestFinished is set before parsing, so the menu items work even when the response turns
     * out to be invalid. The progress bar is hidden after the try in every case.
     */
    private void handleProductResponse(String jsonResponse) {
        try {
            requestFinished = true;
            //Parsing JSON Response
            JSONObject jsonObjectResponse = new JSONObject(jsonResponse);
            String installModule = jsonObjectResponse.getString("install_module");

            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(ProductActivity.this, installModule.trim());
            } else { //Valid JSON response
                parseProductDetails(jsonResponse);
                // parseProductDetails catches its own exceptions, so the tutorial starts even when
                // the product view stayed hidden.
                showTutorial();
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ProductActivity", "onCreate", e.getMessage());
            // A response that is not JSON, or that lacks install_module, lands here and hides the
            // product view.
            scrollView.setVisibility(View.GONE);
            overflowButtonsLayout.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Has two nested catches: the outer one for JSON parsing of the cleaned text, and the inner
     * one for Gson mapping and all view updates. Both show the error toast and hide the scroll
     * view and buttons. The JSON is round-tripped through JSONObject.toString before Gson reads
     * it.
     */
    private void parseProductDetails(String jsonResponse) {
        try {
            HashMap<String, String> imageUrlHashMap = new HashMap<String, String>();

            // "&quot;" is turned into an escaped quote and "&amp;" into "&" before the text is
            // parsed as JSON.
            jsonResponse = jsonResponse.replaceAll("&quot;", "\\\\\"");
            // The order matters. The text "&amp;quot;" contains no "&quot;" during the first pass,
            // then becomes "&quot;" in the second pass and stays that way.
            jsonResponse = jsonResponse.replaceAll("&amp;", "&");

            JSONObject jsonObject = new JSONObject(jsonResponse);

            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Fields read below without a null check (options, combinations,
                // customization_fields, pack_products, product_attachments, accessories, images,
                // quantity, minimal_quantity) must be present. A missing one throws inside this
                // try and hides the product view.
                Main_Product mainProduct = gson.fromJson(jsonObject.toString(), Main_Product.class);

                productNameView.setText(mainProduct.getProduct().getName());
                priceView.setText(mainProduct.getProduct().getPrice());

                //If New Product Display New Tag
                if (mainProduct.getProduct().getNew_product() != null && mainProduct.getProduct().getNew_product().equalsIgnoreCase("1")) {
                    newProductView.setVisibility(View.VISIBLE);
                } else {
                    newProductView.setVisibility(View.GONE);
                }

                //If On Sale Product Display On Sale Tag
                if (mainProduct.getProduct().getOn_sale_product() != null && mainProduct.getProduct().getOn_sale_product().equalsIgnoreCase("1")) {
                    onSaleView.setVisibility(View.VISIBLE);
                } else {
                    onSaleView.setVisibility(View.GONE);
                }

                //Youtube Video
                if (mainProduct.getProduct().getProduct_youtube_url() != null && !mainProduct.getProduct().getProduct_youtube_url().equals("")) {
                    final String youtubeVideoId = mainProduct.getProduct().getProduct_youtube_url().replace("https://www.youtube.com/watch?v=", "");
                    youtubeCard.setVisibility(View.VISIBLE);

                    //Setting up youtube player
                    YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);

                    youTubePlayerFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                      boolean wasRestored) {
                            // The video is only cued, never auto-played, and only on a fresh
                            // initialization, so a restored player keeps its state.
                            if (!wasRestored) {
                                player.cueVideo(youtubeVideoId);
                            }
                        }

                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider,
                                      YouTubeInitializationResult result) {
                            // YouTube error
                        }
                    });
                } else {
                    youtubeCard.setVisibility(View.GONE);
                }

                //If Product has file customization option, it cannot be added to cart
                if (mainProduct.getProduct().getHas_file_customization() != null && mainProduct.getProduct().getHas_file_customization().trim().equalsIgnoreCase("1")) {
                    hasFileCustomization = true;
                    customizationMessage = mainProduct.getProduct().getCustomization_message().trim(); //Fetching the message to be displayed when a product needs to be customized to be purchased
                    // The button is greyed at once; setAddToCartListener later turns each click
                    // into the customization message.
                    addToCartButton.setBackgroundResource(R.color.button_disable);
                } else {
                    hasFileCustomization = false;
                    customizationMessage = "";
                }

                //Updating availableForOrder Flag
                if (mainProduct.getProduct().getAvailable_for_order() != null) {
                    // show_price is read only inside this check and must then be present, or trim
                    // throws and the inner catch hides the product.
                    availableForOrder = mainProduct.getProduct().getAvailable_for_order().trim();
                    showPrice = mainProduct.getProduct().getShow_price().trim();
                    if (availableForOrder.equalsIgnoreCase("0")) { //Disabling Add To Cart button if product not available for order
                        addToCartButton.setBackgroundResource(R.color.button_disable);

                        if (showPrice.equalsIgnoreCase("0")) { //Product price is also not available to be displayed
                        }
                    }
                }

                //Updating Allow out of stock Flag
                if (mainProduct.getProduct().getAllow_out_of_stock() != null) {
                    allowOutOfStock = mainProduct.getProduct().getAllow_out_of_stock().trim();
                    // Both values must be numeric strings; otherwise a NumberFormatException hides
                    // the product. Without allow_out_of_stock, this whole block is skipped and
                    // outOfStock stays "".
                    int quantity = Integer.parseInt(mainProduct.getProduct().getQuantity());
                    int minimalQuantity = Integer.parseInt(mainProduct.getProduct().getMinimal_quantity());

                    updateStockStatus(quantity, minimalQuantity);

                    //If out of stock and does not have combinations, disable Add To Cart button
                    if (mainProduct.getProduct().getCombinations().length <= 0 && quantity <= 0 && allowOutOfStock.equalsIgnoreCase("0")) {
                        // Needed because updateStockStatus can re-enable the look. For example,
                        // quantity 0 with minimal quantity 0 counts as in stock there (0 >= 0),
                        // and this check disables the look again when out-of-stock orders are
                        // disallowed.
                        addToCartButton.setBackgroundResource(R.color.button_disable);
                    }
                }

                if (mainProduct.getProduct().getDiscount_price() != null && mainProduct.getProduct().getDiscount_percentage() != null && CommonHelper.toBooleanFlag(mainProduct.getProduct().getDiscount_price().trim(), mainProduct.getProduct().getDiscount_percentage().trim())) { //Setting Discount Price and Discount Percentage with style
                    // The discount branch shows the discount price large, shrinks and greys the
                    // regular price, and shows centerLine across it.
                    discountPriceView.setText(mainProduct.getProduct().getDiscount_price().trim());
                    discountPercentageView.setText(mainProduct.getProduct().getDiscount_percentage().trim() + "% off");

                    discountPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._11sdp));
                    discountPercentageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._10sdp));

                    //Applying Font
                    CommonHelper.applyMediumFont(appContext, discountPriceView);

                    priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._10sdp));
                    priceView.setTextColor(ContextCompat.getColor(appContext, R.color.dark_gary));

                    centerLine.setVisibility(View.VISIBLE);
                    centerLine.setMinimumWidth(priceView.getMeasuredWidth());

                    // Later combination prices of "0" fall back to this discounted value.
                    basePrice = mainProduct.getProduct().getDiscount_price().trim();
                } else {
                    discountPriceView.setText("");
                    discountPercentageView.setText("");
                    centerLine.setVisibility(View.GONE);
                    discountLayout.setVisibility(View.GONE);

                    // Without a discount, the discount views are emptied. updatePriceAndStock
                    // relies on that empty text to write into priceView instead.
                    basePrice = mainProduct.getProduct().getPrice().trim();
                }

                //If Price is also unavailable to be displayed then do not show the price
                if (mainProduct.getProduct().getAvailable_for_order() != null && mainProduct.getProduct().getAvailable_for_order().trim().equalsIgnoreCase("0") && mainProduct.getProduct().getShow_price().trim().equalsIgnoreCase("0")) {
                    priceView.setVisibility(View.GONE);
                    discountPriceView.setVisibility(View.GONE);
                    discountPercentageView.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                    discountLayout.setVisibility(View.GONE);
                }

                //Setting Images for ViewPager
                int count = 0;
                // imageUrls and the slider map are filled in the same loop, with keys "0", "1",
                // and so on.
                for (Images im : mainProduct.getProduct().getImages()) {
                    imageUrls.add(im.getSrc());
                    imageUrlHashMap.put(String.valueOf(count), im.getSrc());
                    count++;
                }

                setupImageSlider(imageUrlHashMap);

                //Adding Option Fragment
                for (Options productOptions : mainProduct.getProduct().getOptions()) {
                    // Options are added in response order, which fixes the order of
                    // optionFragmentTags and so the order updateCombination compares against.
                    addOptionFragment(productOptions);
                }

                //Customization Field Values
                if (mainProduct.getProduct().getCustomization_fields().getCustomizable_items().length > 0) {
                    addCustomizationFragment(mainProduct.getProduct());
                }

                //Adding Description Fragment
                addDescriptionFragment(mainProduct.getProduct(), mainProduct.getProduct().getMinimal_quantity());

                //Adding Seller Details Fragment
                String sellerId = "";
                // Each seller gets its own fragment, but sellerId ends as the last seller's id,
                // and only that id receives saved reviews. The review listeners are set only when
                // seller info exists.
                if (mainProduct.getProduct().getSeller_info() != null && mainProduct.getProduct().getSeller_info().length > 0) {
                    for (Seller_details sellerDetails : mainProduct.getProduct().getSeller_info()) {
                        addSellerFragment(sellerDetails);
                        sellerId = sellerDetails.getSeller_id();
                    }

                    setOverlayDismissListener();
                    setCancelReviewListener();
                    setSaveReviewListener(sellerId);
                }

                //Combination Details
                if (mainProduct.getProduct().getCombinations().length > 0) {
                    // Combinations are stored only; nothing is matched until updateCombination
                    // runs.
                    addCombinations(mainProduct.getProduct().getCombinations());
                }

                if (mainProduct.getProduct().getPack_products().getPack_items().length > 0) {
                    addPackFragment(mainProduct.getProduct());
                }

                //Adding Product Attachments Fragment
                if (mainProduct.getProduct().getProduct_attachments().length > 0) {
                    // Copies the array into the ArrayList that addAttachmentsFragment takes.
                    ArrayList<Product_attachments> productAttechArray = new ArrayList<Product_attachments>();

                    for (Product_attachments product_attachments : mainProduct.getProduct().getProduct_attachments()) {
                        productAttechArray.add(product_attachments);
                    }

                    addAttachmentsFragment(productAttechArray);
                }

                //Accessories Fragment
                if (mainProduct.getProduct().getAccessories().getAccessories_items().length > 0) {
                    addAccessoriesFragment(mainProduct.getProduct());
                }

                //Setting Add To Cart Listener
                setAddToCartListener();

                //Setting up Wishlist Listener
                if (AppPreferences.getWishlistActiveStatus(appContext).equalsIgnoreCase("1")) {
                    // The listener is attached only when the wishlist feature is active, which
                    // matches the button's visibility.
                    setWishlistListener();
                    addToWishlistButton.setVisibility(View.VISIBLE);
                } else {
                    addToWishlistButton.setVisibility(View.GONE);
                }

                // The content and buttons become visible only after every step above succeeded.
                scrollView.setVisibility(View.VISIBLE);
                overflowButtonsLayout.setVisibility(View.VISIBLE);
            } catch (Exception gsonex) {
                Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ProductActivity", "parseResult", gsonex.getMessage());
                scrollView.setVisibility(View.GONE);
                overflowButtonsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "ProductActivity", "parseResult", e1.getMessage());
            scrollView.setVisibility(View.GONE);
            overflowButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the value view that the description fragment tagged with the literal "Minimal
     * Quantity" and replaces its text. The fragment must already have a view; if no view carries
     * that tag, nothing changes.
     */
    private void updateMinimalQuantity(String quantity) {
        //Getting the Product Description Fragment
        ProductDescriptionFragment fragment = (ProductDescriptionFragment) getSupportFragmentManager().findFragmentByTag("descriptionFragment");
        if (fragment != null) {
            TextView minimalQuantity = (TextView) fragment.getView().findViewWithTag("Minimal Quantity");
            if (minimalQuantity != null) {
                minimalQuantity.setText(quantity);
            }
        }
    }

    /**
     * sellerId is captured once, when the seller details are parsed. The checks short-circuit in
     * order (title, comment, rating), so an empty title leaves the comment's error unmarked until
     * the title is filled.
     */
    private void setSaveReviewListener(final String sellerId) {
        saveReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                if (validateRequired(titleEditText) && validateRequired(commentEditText) && validateRating()) {

                    saveUserReview(sellerId);
                }
            }
        });
    }

    /**
     * A rating of 0 means no star was chosen. Unlike validateRequired, it reports with a toast,
     * because a RatingBar has no error state.
     */
    private boolean validateRating() {
        boolean valid = false;

        if (ratingBar.getRating() == 0) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Builds one JSON object per customizable item, holding the field id, type and trimmed text,
     * whether or not the item is valid. Each EditText is found by the tag "<fieldId>_<required>",
     * for example "12_1". Returns an empty array when no customization fragment exists.
     */
    private JSONArray collectCustomizationDetails() {
        customizationValid = true;
        //Fetching the Customization Fragment
        CustomizationFragment customizationFragment = (CustomizationFragment) getSupportFragmentManager().findFragmentByTag("customizationFieldsFragment");

        JSONArray customizationDetailsArray = new JSONArray();

        if (customizationFragment != null) {
            if (customizationFragment.customizableItems.length > 0) {
                for (Customizable_items customizableItems : customizationFragment.customizableItems) {
                    EditText customizeEditText;

                    try {
                        JSONObject newJsonObj = new JSONObject();

                        customizeEditText = (EditText) customizationFragment.getView().findViewWithTag(customizableItems.getId_customization_field() + "_" + customizableItems.getRequired());
                        if (customizeEditText != null) {
                            if (customizableItems.getRequired().equalsIgnoreCase("1") && customizeEditText.getText().toString().trim().isEmpty()) {
                                customizeEditText.setError(CommonHelper.getLocalizedString(appContext, R.string.app_text_required));
                                // Scrolls to the bottom of the fragment container, where the
                                // customization fragment sits below the option fragments.
                                scrollView.scrollTo(0, fragmentContainer.getBottom());
                                customizationValid = false;
                            } else {
                                customizeEditText.setError(null);
                            }

                            newJsonObj.put("text_value", customizeEditText.getText().toString().trim());
                        } else {
                            // A field whose input view cannot be found is sent with empty text and
                            // never flagged as missing.
                            newJsonObj.put("text_value", "");
                        }

                        newJsonObj.put("id_customization_field", customizableItems.getId_customization_field());
                        newJsonObj.put("type", customizableItems.getType());
                        customizationDetailsArray.put(newJsonObj);

                    } catch (Exception e) {
                        // An item that throws is left out of the array, and the remaining items
                        // are still processed.
                        e.printStackTrace();
                    }
                }
            }
        }

        return customizationDetailsArray;
    }

    /**
     * Points at the cart button and then the wishlist button in a showcase sequence keyed by the
     * screen name. Each step's delay comes from showcaseDelay.
     */
    private void showTutorial() {
        uk.co.deanwild.materialshowcaseview.ShowcaseConfig config = new uk.co.deanwild.materialshowcaseview.ShowcaseConfig();
        config.setDelay(AppConstants.showcaseDelay);

        uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence showcaseBuilder = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence(this, AppConstants.productActivityScreenName);
        showcaseBuilder.setConfig(config);

        if (addToCartButton != null) {
            showcaseBuilder.addSequenceItem(addToCartButton, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_add_cart), CommonHelper.getLocalizedString(appContext, R.string.app_text_text_next));
        }

        if (addToWishlistButton != null) {
            showcaseBuilder.addSequenceItem(addToWishlistButton, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_add_wishlist), CommonHelper.getLocalizedString(appContext, R.string.app_text_text_okay));
        }

        showcaseBuilder.start();
    }

    /**
     * A tap on the overlay backdrop hides the form but keeps the typed text. Cancel and back also
     * clear it.
     */
    private void setOverlayDismissListener() {
        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReviewForm();
            }
        });
    }

    private void setCancelReviewListener() {
        cancelReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReviewForm();
                clearReviewFields();
            }
        });
    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View currentFocusedView = getCurrentFocus();
        if (currentFocusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Resets the rating to 0, which validateRating treats as no rating.
     */
    private void clearReviewFields() {
        titleEditText.setText("");
        commentEditText.setText("");
        ratingBar.setRating(0);
    }

    /**
     * Each click runs the checks in a fixed order, and the first one that matches shows its
     * message and stops. For example, a product that needs a file customization and is also
     * unavailable shows the customization message. An allowOutOfStock value of "1" never blocks an
     * order.
     */
    public void setAddToCartListener() {
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasFileCustomization) {
                    Toast.makeText(appContext, customizationMessage, Toast.LENGTH_LONG).show();
                } else if (availableForOrder.equalsIgnoreCase("0")) {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_product_not_available), Toast.LENGTH_LONG).show();
                } else if (combinationAvailable.equalsIgnoreCase("0")) {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_combination), Toast.LENGTH_LONG).show();
                } else if (allowOutOfStock.equalsIgnoreCase("0") && outOfStock.equalsIgnoreCase("1")) {
                    Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_product_no_stock), Toast.LENGTH_LONG).show();
                } else {
                    // From here on, the request may still stop before sending: on an unselected
                    // option or an empty required customization field.
                    addingToCart = true;

                    try {
                        JSONObject rootObject = new JSONObject();
                        JSONArray cartProducts = new JSONArray();
                        JSONObject productObject = new JSONObject();
                        productObject.put("product_id", productId);
                        // The quantity is always "1"; this screen has no quantity selector.
                        productObject.put("quantity", "1");
                        JSONArray newOptionArray = new JSONArray();

                        boolean optionSelected = true;
                        // Walks the options in their added order. At the first one with no
                        // selection, it scrolls to the top of the container, opens that option's
                        // selector and stops. The payload built so far is then discarded.
                        for(String optionFragmentTag: optionFragmentTags) {
                            OptionFragment f = (OptionFragment) getSupportFragmentManager().findFragmentByTag(optionFragmentTag);
                            JSONObject newOption = new JSONObject();
                            if(f != null) {
                                if(f.selectedValueId.isEmpty()) { //Not made a selection
                                    scrollView.scrollTo(0, fragmentContainer.getTop());
                                    f.optionSelector.performClick();
                                    optionSelected = false;
                                    break;
                                }

                                // For example, tag "optionFragment_4" sends option id "4".
                                newOption.put("id", optionFragmentTag.split("_")[1]);
                                newOption.put("selected_value_id", f.selectedValueId);
                                newOptionArray.put(newOption);
                            }
                        }

                        // This is the value that updateStockStatus stored last: the product's own
                        // value, or the matched combination's.
                        productObject.put("minimal_quantity", minimalQuantity);
                        productObject.put("id_product_attribute", productAttributeId);
                        productObject.put("option", newOptionArray);

                        cartProducts.put(productObject);
                        rootObject.put("cart_products", cartProducts);
                        // The device's Android id serves as session_id; email is added for the
                        // logged-in user.
                        rootObject.put("session_id", CommonHelper.getAndroidId(appContext));
                        rootObject.put("coupon", "");
                        rootObject.put("voucher", "");
                        rootObject.put("email", CommonHelper.getUserEmail(appContext));
                        rootObject.put("user_type", "");
                        rootObject.put("request_type", "add");

                        if (optionSelected) { //All options have been selected
                            // collectCustomizationDetails must run before customizationValid is
                            // read, because it resets and sets that flag.
                            rootObject.put("customization_details", collectCustomizationDetails());
                            if (customizationValid) { //All customization fields have been provided
                                addProductToCart(rootObject.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The tapped slide is ignored; the viewer always receives the full list of image URLs.
     */
    @Override
    public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {
        Intent intent = new Intent(appContext, ProductImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(AppConstants.extraProductImageViewerArray, imageUrls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A combination price of "0" means use basePrice; any other price is shown, with a toast about
     * the price change. The text goes into discountPriceView when it holds text (a discount
     * applies) and into priceView otherwise. Unparseable quantities leave the stock badge as it
     * was.
     */
    public void updatePriceAndStock(String price, String qty, String minimal_quantity) {
        String priceValue = basePrice;
        if(!price.trim().equalsIgnoreCase("0")) {
            priceValue = price.trim();
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_product_price), Toast.LENGTH_SHORT).show();
        }

        if(discountPriceView.getText() != null && !discountPriceView.getText().toString().isEmpty()) {
            discountPriceView.setText(priceValue);
        } else {
            priceView.setText(priceValue);
        }

        try {
            int quantity = Integer.parseInt(qty.trim());
            int minimalQuantity = Integer.parseInt(minimal_quantity.trim());

            updateStockStatus(quantity, minimalQuantity);
        }catch(Exception ex) {

        }

        scrollView.scrollTo(0, scrollView.getTop());
    }

    /**
     * Adds one slide per map entry and uses the error drawable when an entry's URL is null. The
     * slider height is set to the display width divided by 1.3: for example, 1080 px gives 830 px
     * after truncation.
     */
    public void setupImageSlider(HashMap<String, String> url_maps) {
        imageSlider = findViewById(R.id.slider);

        for (String name : url_maps.keySet()) {
            com.daimajia.slider.library.SliderTypes.TextSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(this);

            if (url_maps.get(name) != null) {
                textSliderView
                        .image(url_maps.get(name))
                        .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
            } else {
                textSliderView
                        .image(R.drawable.error)
                        .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
            }

            imageSlider.addSlider(textSliderView);
        }

        imageSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

        //Setting Image Slider Width and Height
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = imageSlider.getLayoutParams();
        params.height = (int) (display.getWidth() / 1.3);
        imageSlider.setLayoutParams(params);
    }

    /**
     * A logged-in user adds the product directly. Otherwise the login screen opens with the
     * wishlist activity's name and the product id, so the flow can return to the wishlist
     * afterwards.
     */
    public void setWishlistListener() {
        addToWishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If user is logged in add the product to the wishlist
                if (globalClass.isLoggedIn()) {
                    CommonHelper.addProductToWishlist(appContext, ProductActivity.this, productId);
                } else { //User is not logged in, to open Login Signup activity
                    Intent intent = new Intent(ProductActivity.this, LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraLoginSuccessActivityName, "com.jalberio.prestashopgenericapp.WishlistActivity");
                    bundle.putString(AppConstants.extraProductId, productId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public void showLoading() {
        // Any dialog already open is dismissed first, so repeated calls do not stack dialogs.
        hideLoading();

        // The dialog shows an indeterminate progress spinner with localized wait and loading
        // texts.
        progressDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(CommonHelper.getLocalizedString(appContext, R.string.app_text_wait))
                .content(CommonHelper.getLocalizedString(appContext, R.string.app_text_loading))
                .progress(true, 0).build();
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created, or when it is already hidden.
     */
    public void hideLoading() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Collects the non-empty selected value ids in option order and compares them, as whole lists,
     * with each combination code split on "_". For example, selections ["3","7"] match "3_7" but
     * not "7_3", and a partial selection ["3"] matches nothing. Every matching combination updates
     * productAttributeId, the price, the stock and the minimal quantity.
     */
    public void updateCombination() {
        ArrayList selectedOptionsArray = new ArrayList();
        for(String optionFragmentTag: optionFragmentTags) {
            OptionFragment f = (OptionFragment) getSupportFragmentManager().findFragmentByTag(optionFragmentTag);
            if(f != null && !f.selectedValueId.isEmpty()) {
                selectedOptionsArray.add(f.selectedValueId);
            }
        }

        int combinationMatched = 0;
        for(Combinations combination: combinations) {
            // A copy of the split array is taken so the list comparison with the selections is
            // element by element.
            List<String> combinationCodeList = new ArrayList<String>(Arrays.asList(combination.getCombination_code().split("_")));
            if(selectedOptionsArray.equals(combinationCodeList)) {
                productAttributeId = combination.getId_product_attribute();
                updatePriceAndStock(combination.getPrice(), combination.getQuantity(), combination.getMinimal_quantity());
                updateMinimalQuantity(combination.getMinimal_quantity());
                combinationMatched++;
            }
        }

        // The availability flag changes only for products that are orderable and have no file
        // customization. Otherwise the earlier checks in the cart listener already block the
        // order.
        if(availableForOrder.equalsIgnoreCase("1") && !hasFileCustomization) {
            if(combinationMatched != 0) {
                combinationAvailable = "1";
            } else { //Incompatible combination
                combinationAvailable = "0";
                // A later match sets the flag to "1" but does not restore the look here.
                // updateStockStatus, reached through updatePriceAndStock, restores it when the
                // stock allows.
                addToCartButton.setBackgroundResource(R.color.button_disable);
            }
        }
    }

    /**
     * Posted to the view so the scroll runs after pending layout, when the full content height is
     * known.
     */
    public void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Slides the review overlay up from the bottom; the animation's duration comes from
     * animationDuration.
     */
    public void showReviewForm() {
        writeReviewLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        writeReviewLayout.startAnimation(anim);
        anim.setDuration(AppConstants.animationDuration);
    }

    /**
     * Hides the keyboard first, so it does not stay open over the screen after the overlay closes.
     */
    public void hideReviewForm() {
        hideKeyboard();
        writeReviewLayout.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        writeReviewLayout.startAnimation(anim);
        anim.setDuration(AppConstants.animationDuration);
    }

    /**
     * While the review overlay is open, back closes and clears it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if(writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideReviewForm();
            clearReviewFields();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds the views only when a network is available; otherwise it opens the no-internet screen
     * and makes no request. The product view stays hidden behind a progress bar until the details
     * request returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);
        appContext = getApplicationContext();
        // The cast requires the application class to be GlobalClass.
        globalClass = (GlobalClass) appContext;

        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(appContext, R.string.app_text_product));
        CommonHelper.applyActionBarColor(appContext, actionBar);
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(appContext, R.string.app_text_product));

        //Creating the related url for adding to cart
        cartUrl = AppPreferences.getViewStoreUrl(appContext) + cartUrl + CommonHelper.getApiVersion(appContext);

        //Checking Network Status
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            // The views below are not bound on this path, so no other method here may run
            // afterwards.
            CommonHelper.openNoInternetActivity(ProductActivity.this);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) { //Retrieving id from the calling activity
                // Any missing extra leaves its field at its default: productId and wishlistProductAttributeId stay
                // null, and loginSuccessActivityName stays "".
                if (bundle.containsKey(AppConstants.extraProductId)) {
                    // When the extra is missing, productId stays null and is sent as such in the
                    // request parameters below.
                    productId = bundle.getString(AppConstants.extraProductId);
                }

                if (bundle.containsKey(AppConstants.extraProductAttributeId)) {
                    wishlistProductAttributeId = bundle.getString(AppConstants.extraProductAttributeId);
                }

                if (bundle.containsKey(AppConstants.extraLoginSuccessActivityName)) {
                    loginSuccessActivityName = bundle.getString(AppConstants.extraLoginSuccessActivityName);
                }
            }

            writeReviewLayout = findViewById(R.id.relativeLayoutWriteReview);
            scrollView = findViewById(R.id.scrollViewProductInfo);
            // Kept hidden until parseProductDetails succeeds, so a half-filled product is never
            // shown.
            scrollView.setVisibility(View.GONE);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            fragmentContainer = findViewById(R.id.lnrLayoutLoadFragments);
            overflowButtonsLayout = findViewById(R.id.linearLayoutOverFlowButtons);
            addToCartButton = findViewById(R.id.buttonAddToCart);
            addToWishlistButton = findViewById(R.id.buttonAddToWishlist);
            productNameView = findViewById(R.id.textViewProductName);
            priceView = findViewById(R.id.textViewPrice);
            discountPriceView = findViewById(R.id.textViewDiscountPrice);
            discountPercentageView = findViewById(R.id.textViewDiscountPercentage);
            newProductView = findViewById(R.id.textViewNewProduct);
            onSaleView = findViewById(R.id.textViewOnSaleProduct);
            stockStatusView = findViewById(R.id.textViewStockStatus);
            centerLine = findViewById(R.id.viewCenterHorizontalLine);
            discountLayout = findViewById(R.id.linearLayoutDiscountApplied);
            ratingBar = findViewById(R.id.ratingBar);
            titleEditText = findViewById(R.id.editTextTitle);
            commentEditText = findViewById(R.id.editTextComment);
            cancelReviewButton = findViewById(R.id.buttonCancelUserDetails);
            saveReviewButton = findViewById(R.id.buttonSaveUserDetails);
            youtubeCard = findViewById(R.id.youtubeCard);

            //Applying Styles
            CommonHelper.applyButtonBackgroundDrawable(appContext, addToCartButton);
            CommonHelper.animateView(addToCartButton);
            CommonHelper.animateView(cancelReviewButton);
            CommonHelper.animateView(saveReviewButton);

            CommonHelper.applyRegularFont(appContext, productNameView);
            CommonHelper.applyMediumFont(appContext, priceView);
            CommonHelper.applyMediumFont(appContext, newProductView);
            CommonHelper.applyMediumFont(appContext, onSaleView);
            CommonHelper.applyMediumFont(appContext, addToCartButton);

            addToWishlistButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_wishlist));
            addToCartButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart));

            // Shows the wishlist button from the start when the feature is active;
            // parseProductDetails checks the same preference again before attaching the listener.
            if (AppPreferences.getWishlistActiveStatus(appContext).equalsIgnoreCase("1")) {
                CommonHelper.animateView(addToWishlistButton);
                CommonHelper.applyMediumFont(appContext, addToWishlistButton);
                addToWishlistButton.setVisibility(View.VISIBLE);
            } else { //Wishlist module not active
                addToWishlistButton.setVisibility(View.GONE);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("product_id", productId);

            // Email and cart session data are sent only for a logged-in user.
            if (globalClass.isLoggedIn()) {
                params.put("email", CommonHelper.getUserEmail(appContext));
                params.put("session_data", globalClass.getCartSessionData());
            }

            NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext()).setURL(AppConstants.routeGetProductDetails).setMessage("ProductActivity.java - onCreate - Fetch product details")
                    .setHeaderParams(null)
                    .setParams(params)
                    .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                        @Override
                        public void onError(VolleyError error) {
                            // A failed request still marks the request finished, so the menu items
                            // become usable. The progress bar is hidden and the product view stays
                            // hidden.
                            requestFinished = true;
                            scrollView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(String result) {
                            handleProductResponse(result);
                        }
                    });
            VolleySingleton.getInstance(appContext).sendRequest(networkModel);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_only_cart, menu);
        // The menu is kept so onStart can tell whether the menu has been created yet.
        optionsMenu = menu;

        //Updating Wishlist and Cart Item Count Values
        CommonHelper.updateMenuBadges(appContext, optionsMenu, this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //If home button is selected
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The wishlist and cart items are ignored until the details request has finished; the call
        // then falls through to the superclass.
        if (requestFinished && id == R.id.action_wishlist) {
            Intent wishlistIntent = new Intent(ProductActivity.this, WishlistActivity.class);
            startActivity(wishlistIntent);
        }

        if (requestFinished && id == R.id.action_cart) {
            Intent shoppingBagIntent = new Intent(ProductActivity.this, ShoppingBagActivity.class);
            startActivity(shoppingBagIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Coming back to this screen, for example from the shopping bag, clears the adding-to-cart
        // state.
        addingToCart = false;

        //Updating Wishlist and Cart Item Count Values
        if (optionsMenu != null) {
            // Invalidating makes onCreateOptionsMenu run again, which refreshes the cart and
            // wishlist badges after the user returns from another screen.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
