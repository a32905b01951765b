/*
 * Shows one seller's profile and a two-column grid of that seller's products, fetched page by page
 * from the server, with slide-up panels for filtering the grid and for writing a review. onCreate
 * reads seller_id from the intent, binds the views and asks loadProducts for page 1 with
 * only_products 0. handleProductsResponse passes that reply to bindSellerInfo, which fills the
 * header, both spinners and the first products. Each scroll event goes through checkLoadMore,
 * which requests further pages with only_products 1. The fields pageNumber, previousTotal and
 * isLoading carry the paging state between those calls, and the apply and clear filter buttons
 * reset them before asking for page 1 again. Saving a review runs validateField, validateRating,
 * submitReview and then handleSaveResponse.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RecordDetails;
import com.jalberio.prestashopgenericapp.classes.RoundedCornersTransform;
import com.jalberio.prestashopgenericapp.customs.ProductGridAdapter;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.home.Products;
import com.jalberio.prestashopgenericapp.models.seller.Category;
import com.jalberio.prestashopgenericapp.models.seller.Main_Seller;
import com.jalberio.prestashopgenericapp.models.seller.Sort;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SellerDetailActivity extends Activity {

    /**
     * Holds the application context, not the activity, and is used for toasts, localized strings,
     * Picasso and the Volley queue.
     */
    private Context context;
    /**
     * The next three fields hold the last values read in onScrolled and passed to checkLoadMore.
     */
    private int firstVisiblePosition;
    private int visibleItemCount;
    private int totalItemCount;
    private RecyclerView productsRecyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ProductGridAdapter productAdapter;
    ProgressBar progressBar;
    GlobalClass appState;
    RatingBar ratingBar;
    MaterialDialog progressDialog;
    ImageButton filterButton;
    ScrollView productInfoScroll;
    TextView userNameText;
    TextView addressText;
    TextView emptyProductText;
    TextView filterText;
    TextView updateDetailText;
    TextView ratingNumberText;
    ImageView menuIcon;
    ImageView profileImage;
    RelativeLayout writeReviewLayout;
    RelativeLayout filterLayout;
    LinearLayout productsLayout;
    LinearLayout emptyLayout;
    LinearLayout sellerDetailsLayout;
    LinearLayout contentLayout;
    Button cancelButton;
    Button saveButton;
    EditText titleEdit;
    EditText commentEdit;
    Spinner categorySpinner;
    Spinner sortSpinner;
    Button clearFilterButton;
    Button applyFilterButton;
    /**
     * Maps each spinner label to the value sent to the server: a category name to its id, or a
     * sort label to an "orderBy-orderWay" string. Both spinners write into this one map.
     */
    HashMap<String, String> filterValues = new HashMap<String, String>();
    HashMap<String, String> pendingValues = new HashMap<String, String>();
    /**
     * The next three fields hold the filter that is in force. They are set from the spinners on
     * page 1 and reused for every later page.
     */
    private String filterCategoryId = "";
    private String orderBy = "";
    private String sortBy = "";
    /**
     * Becomes true once the first products reply has been handled, whether it succeeded or failed.
     * Until then the action bar home button does not close the screen.
     */
    private boolean hasLoaded = false;
    private String sellerId = "";
    /**
     * Item count seen when the last page was counted as received. checkLoadMore compares the
     * adapter's count against this value to detect that a new page has arrived.
     */
    private int previousTotal = 0;
    /**
     * Number of pages received so far. The next request asks for pageNumber + 1.
     */
    private int pageNumber = 0;
    /**
     * True while a page request is outstanding. It starts true so the page requested from onCreate
     * is counted before any further page is requested.
     */
    private boolean isLoading = true;
    /**
     * How many items before the end of the list scrolling must reach before the next page is
     * requested.
     */
    private int visibleThreshold = 5;

    //Class name stored as each product record's activity name, the screen ProductGridAdapter2 would open for it
    String activityName = "com.jalberio.prestashopgenericapp.SellerDetailActivity";
    //array list to store product details.
    ArrayList<RecordDetails> products = new ArrayList<RecordDetails>();

    /**
     * Fetches one page of this seller's products. onlyProducts 0 also fills the seller header and
     * both filter spinners, while 1 only adds products. With clearFilters the request sends empty
     * filter and sort values and the stored filterCategoryId, orderBy and sortBy are emptied too.
     * The spinners are read for page 1 only, so later pages keep the filter of the list shown.
     */
    private void loadProducts(final int pageNumber, final int onlyProducts, boolean clearFilters) {

        // HashMap.get accepts the spinner's Object item. A null selection, or a label with no
        // entry, leaves filterCategoryId as it was.
        if(pageNumber == 1 && filterValues.get(categorySpinner.getSelectedItem()) != null && !filterValues.get(categorySpinner.getSelectedItem()).trim().isEmpty()) {
            filterCategoryId = filterValues.get(categorySpinner.getSelectedItem());

        }

        if (pageNumber == 1 && filterValues.get(sortSpinner.getSelectedItem()) != null && !filterValues.get(sortSpinner.getSelectedItem()).trim().isEmpty()) {
            // The limit of -1 keeps trailing empty parts, so "price-" splits to ["price", ""] and
            // index 1 exists. Example: "price-asc" gives orderBy "price" and sortBy "asc". An
            // empty part keeps the earlier value.
            String splitArray[] = filterValues.get(sortSpinner.getSelectedItem()).split("-", -1);
            if (!splitArray[0].trim().isEmpty()) {
                orderBy = splitArray[0];

            }

            if (!splitArray[1].trim().isEmpty()) {
                sortBy = splitArray[1];
            }
        }

        // The bar stays visible until one of the callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> postParams = new HashMap(); //HashMap is used send parameters to the URL.
        postParams.put("seller_id", sellerId);
        postParams.put("only_products", String.valueOf(onlyProducts));

        // The stored filter fields are emptied as well as the parameters, so later scroll pages
        // are also sent without a filter.
        if (clearFilters)
        { filterCategoryId = ""; orderBy = ""; sortBy = ""; postParams.put("filter_category_id", ""); postParams.put("order_by", ""); postParams.put("sort_by", "");}
        else { postParams.put("filter_category_id", filterCategoryId); postParams.put("order_by", orderBy); postParams.put("sort_by", sortBy);}

        // Pages are numbered from 1, with 10 items per page. checkLoadMore's threshold arithmetic
        // depends on this page size.
        postParams.put("page_number", String.valueOf(pageNumber));
        postParams.put("item_count", "10");

        //Calling the server to bring seller details using volley.
        NetworkModel networkModel =
        new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.sellerPageUrl)
                .setMessage("SellerDetailActivity.java - showSellerProducts - Showing seller products")
                .setHeaderParams(null)
                .setParams(postParams)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    // Runs when the request succeeds, with the raw body. pageNumber and
                    // onlyProducts are captured so the reply is applied to the page that was asked
                    // for.
                    @Override
                    public void onSuccess(String response) {
                        //we have the responce string so we are calling appropriate function.
                        handleProductsResponse(response, pageNumber, onlyProducts);
                    }

                    @Override
                    public void onError(final VolleyError error) {
                        // As after a reply, the screen is shown and the page is asked for again on
                        // the next scroll.
                        hasLoaded = true; isLoading = false;
                        // The screen is shown even on error, so the user is not left looking at a
                        // blank layout.
                        Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                        contentLayout.setVisibility(View.VISIBLE);
                        productsLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }); //setting volley callback
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    /**
     * Turns server product models into RecordDetails rows and appends them to the shared products
     * list. Page 1 attaches a new adapter, and later pages only refresh the existing one.
     */
    private void addProducts(Products [] newProducts, int pageNumber) {

        RecordDetails record = null;

        //looping through all the products.
        for (Products item : newProducts) {
            // Each row carries activityName along with the server's price, discount, new and sale
            // flags, and the availability and show-price flags.
            record = new RecordDetails(item.getId(), item.getSrc(), item.getName(), item.getPrice(), activityName, item.getDiscount_price(), item.getDiscount_percentage(),
                    item.getNew_products(), item.getOn_sale_products(), item.getAvailable_for_order(), item.getShow_price());
            products.add(record);
        }

        // From page 2 on, productAdapter is the adapter built for page 1 around this same products
        // list, so notifying it is enough. Page 1 always gets a new adapter, including after a
        // filter change.
        if (pageNumber > 1) {
            productAdapter.notifyDataSetChanged();
        }
        else {
            //creating recycler view adapter.
            productAdapter = new ProductGridAdapter(getApplicationContext(), this, products);
            //finally setting the adapter for recycler view.
            productsRecyclerView.setAdapter(productAdapter);
        }
    }

    /**
     * Fills the category spinner from the seller's filter data and records each name's category id
     * in filterValues.
     */
    private void populateCategories(Category [] categories) {
        //creating arraylist to store category names
        List<String> categoryList = new ArrayList<String>();
        for (Category item : categories) {

            // Empty names and repeated names are skipped, so when two categories share a name the
            // first id is kept.
            if (item.getName().length() > 0 && !categoryList.contains(item.getName())) {
                categoryList.add(item.getName());
                filterValues.put(item.getName(), item.getId_category());
            }
        }

        // Sorting is case-insensitive, so the first spinner position is the alphabetically first
        // name. That is the position the clear filter button selects.
        Collections.sort(categoryList, String.CASE_INSENSITIVE_ORDER);

        //creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categoryList);

        //attaching data adapter to spinner
        categorySpinner.setAdapter(dataAdapter);
    }

    /**
     * Fills the sort spinner. Each label shows the sort direction, and filterValues maps the label
     * to "orderBy-orderWay" for loadProducts to split.
     */
    private void populateSorts(Sort [] sorts) {
        //creating arraylist to store sort labels
        List<String> sortList = new ArrayList<String>();
        for (Sort item : sorts) {
            // Example: label "Price" with order way "asc" gives the entry "Price   (asc)".
            // Including the direction lets two directions of the same label stay distinct.
            String mySort = item.getLabel() + "   (" + item.getOrder_way() + ")";
            if (mySort.length() > 0 && !sortList.contains(mySort)) {
                sortList.add(mySort);
                filterValues.put(mySort, item.getOrder_by() + "-" + item.getOrder_way());
            }
        }

        Collections.sort(sortList, String.CASE_INSENSITIVE_ORDER);

        //creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sortList);

        //attaching data adapter to spinner
        sortSpinner.setAdapter(dataAdapter);
    }

    /**
     * Shows the localized required error on the field when it is blank after trimming, and clears
     * the error otherwise. It returns whether the field has text.
     */
    private boolean validateField(EditText et) {
        if (et.getText().toString().trim().isEmpty()) {
            et.setError(CommonHelper.getLocalizedString(context, R.string.app_text_required));
            return false;
        } else {
            et.setError(null);
            return true;
        }
    }

    //Checking passed argument value is not empty.
    private boolean isNotEmpty(String val){
        // A string of spaces counts as empty, the same as null.
        if (val == null || val.toString().trim().isEmpty()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Handles the reply to a saved review. The dialog is hidden first so it closes on every path,
     * including a parse exception.
     */
    private void handleSaveResponse(String response) {
        try {

            hideProgressDialog();
            String msg = "";
            String status = "";

            JSONObject jsonObject = new JSONObject(response);
            // getString throws when the key is missing, and the catch block below turns that into
            // a toast. A non-empty install_module message takes precedence, and status is then not
            // read.
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
            }
            else {
                status = jsonObject.getString("status");
                msg = jsonObject.getString("message");

                // On success the panel closes and the form is cleared. On failure the panel stays
                // open with the text kept, so the user can retry.
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                    hideWriteReviewPanel();
                    resetReviewForm();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "SellerDetailActivity", "saveUserDetails", e.getMessage());
        }
    }

    /**
     * Handles the reply to a product page request. It checks the install_module and status fields
     * and passes successful replies to bindSellerInfo.
     */
    private void handleProductsResponse(String response, int pageNumber, int onlyProducts) {
        try {
            // Set before parsing, so the home button works even if this reply fails.
            hasLoaded = true;
            JSONObject jsonObject = new JSONObject(response);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                CommonHelper.showWarningDialog(this, installModule.trim());
            }
            else {
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    // bindSellerInfo parses the whole reply again into the Gson model. This method
                    // only reads the control fields.
                    bindSellerInfo(response, pageNumber, onlyProducts);
                } else if (status.equalsIgnoreCase("failure")) {
                    String msg = jsonObject.getString("message");
                    CommonHelper.showFailureDialog(this, context, msg);
                } else {
                    Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "SellerDetailActivity", "showSellerProducts", e.getMessage());
        }

        // These lines run on every outcome, including the exception path, so the progress bar
        // never stays visible after a reply.
        contentLayout.setVisibility(View.VISIBLE);
        productsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the seller popup menu from the menu icon. Each tap builds a new PopupMenu, so the
     * logged-in check runs again every time.
     */
    private void setupMenuListener() {
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, menuIcon);
                MenuInflater inflater = popup.getMenuInflater();

                inflater.inflate(R.menu.popup_menu_seller, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their visible title, ignoring case, not by id. The
                        // menu titles must read exactly "Write Review" and "View Review(s)" for
                        // either action to run.
                        if(item.getTitle().toString().equalsIgnoreCase("Write Review")) {
                            showWriteReview();
                        }
                        else if(item.getTitle().toString().equalsIgnoreCase("View Review(s)")) {
                            // The seller comments screen receives the same seller_id key this
                            // screen was opened with.
                            Intent targetActivity = new Intent(context, SellerCommentsActivity.class);
                            Bundle targetBundle = new Bundle();
                            targetBundle.putString("seller_id", sellerId);
                            targetActivity.putExtras(targetBundle);
                            startActivity(targetActivity);
                        }
                        return true;
                    }
                });

                final Menu menu = popup.getMenu();
                //enabling write review only if user is logged in
                if(menu != null && appState.isLoggedIn()) {
                    // Write Review can only be picked while the user is logged in. In any other
                    // state it is shown disabled.
                    menu.findItem(R.id.writeReview).setEnabled(true);
                } else { menu.findItem(R.id.writeReview).setEnabled(false); }

                //showing popup menu
                popup.show();
            }
        });
    }

    private void setupWriteReviewListener() {
        // A click that reaches the overlay layout itself closes the panel but keeps the typed
        // text. Cancel and Back also clear the form.
        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWriteReviewPanel();
            }
        });
    }

    private void setupFilterLayoutListener() {
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterPanel();
            }
        });
    }

    private void setupCancelListener() {
        // Cancel closes the panel and also clears the title, comment and rating.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWriteReviewPanel();
                resetReviewForm();
            }
        });
    }

    private void setupSaveListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so any error shown by setError is not
                // covered.
                hideKeyboard();
                // The && stops at the first blank field, so an empty title is flagged and the
                // comment is not checked until the title has text.
                if (validateField(titleEdit) &&  validateField(commentEdit)) {
                    if(validateRating()) {
                        submitReview();
                    }
                }
            }
        });
    }

    private void setupApplyFilterListener() {
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list and its paging state are cleared and the adapter notified before page 1
                // is requested. addProducts then builds a new adapter for page 1 instead of adding
                // to the old results.
                products.clear(); previousTotal = 0; pageNumber = 0; isLoading = true;
                if (productAdapter != null)
                {productAdapter.notifyDataSetChanged();}
                loadProducts(1, 1, false);
                hideFilterPanel();
            }
        });
    }

    private void setupClearFilterListener() {
        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both spinners go back to their first entry. The reload is sent with clearFilters
                // true, so the server receives empty filter values whatever is selected.
                categorySpinner.setSelection(0);
                sortSpinner.setSelection(0);
                // Paging is reset the same way as for apply, so the unfiltered list starts again
                // at page 1 with a new adapter.
                products.clear(); previousTotal = 0; pageNumber = 0; isLoading = true;
                if (productAdapter != null)
                { productAdapter.notifyDataSetChanged();}
                loadProducts(1, 1, true);
                hideFilterPanel();
            }
        });
    }

    private void setupFilterButtonListener() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPanel();
            }
        });
    }

    /**
     * A rating of 0 means no star has been picked, so the review is not sent.
     */
    private boolean validateRating() {
        //showing a message to the user if no rating is selected.
        if (ratingBar.getRating() ==  0) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Posts the review for this seller while a modal progress dialog is shown. The server reply
     * goes to handleSaveResponse.
     */
    private void submitReview() {
        //showing progress dialog.
        showProgressDialog();
        HashMap<String, String> postParams = new HashMap(); //HashMap is used send parameters to the URL.
        postParams.put("seller_id", sellerId);
        postParams.put("title", titleEdit.getText().toString().trim());
        postParams.put("text", commentEdit.getText().toString().trim());
        // The rating is sent as the float's text, for example 4 stars gives "4.0".
        postParams.put("rating", String.valueOf(ratingBar.getRating()));
        postParams.put("email", CommonHelper.getUserEmail(context));

        //Calling the server to save the user details using volley.
        NetworkModel networkModel =
        new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.saveUserCommentPageUrl)
                .setMessage("SellerDetailActivity.java - saveUserDetails - Saving User comments")
                .setHeaderParams(null)
                .setParams(postParams)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        //we have the responce string so we are calling appropriate function.
                        handleSaveResponse(response);
                    }

                    @Override
                    public void onError(final VolleyError error) {
                        // On a network error the dialog closes, and the panel and typed text stay
                        // as they were.
                        hideProgressDialog();
                    }
                }); //setting volley callback.
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void resetReviewForm() {
        titleEdit.setText(""); commentEdit.setText(""); ratingBar.setRating(0);
    }

    //Method to show write review layout.
    public void showWriteReview() {
        contentLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);

        //Getting write review layout animations.
        Animation a = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        writeReviewLayout.startAnimation(a);
        // The duration is set after the animation has started, using
        // AppConstants.animationDuration as the value.
        a.setDuration(AppConstants.animationDuration);
    }

    /**
     * Scroll paging. isLoading starts true so the first page sent from onCreate is counted first.
     * Once the item count grows past previousTotal, that page counts as received and pageNumber
     * moves on. Example: page 1 brings 10 items, so previousTotal becomes 10 and pageNumber 1.
     * When the first visible position reaches 5 (10 <= 5 + 5), page 2 is requested and isLoading
     * stays true until the count exceeds 10 or the request fails.
     */
    public void checkLoadMore(int firstVisibleItem,int visibleItemCount,int totalItemCount) {
        //Condition to check whether we have reached list end then load more items.
        if (isLoading) {
            if (totalItemCount > previousTotal) {
                isLoading = false;
                previousTotal = totalItemCount;
                pageNumber++; //incrementing page number.
            }
        }

        // Reached when no request is pending and the last item is within visibleThreshold
        // positions of the first visible one. Example: 20 items with the first visible at 15 gives
        // 20 <= 20, so page 3 is requested if 2 pages are counted.
        if (!isLoading && (totalItemCount <= (firstVisibleItem + visibleThreshold))) {
            //Calling method to load more items from server.
            loadProducts((pageNumber + 1), 1, false);
            progressBar.setVisibility(View.VISIBLE);
            // Setting isLoading right after the request stops later scroll events from sending the
            // same page again before it arrives.
            isLoading = true;
        }
    }

    /**
     * Parses a successful products reply into Main_Seller. It binds the header and spinners only
     * for the first load, then appends any products or shows the empty state.
     */
    public void bindSellerInfo(String response, int pageNumber, int onlyProducts) {
        try {
            // "&quot;" becomes a backslash-escaped quote, so an entity inside a JSON string value
            // stays a valid escaped quote. "&amp;" becomes "&" before the text is parsed.
            String tempRes = response.replaceAll("&quot;", "\\\\\""); tempRes = tempRes.replaceAll("&amp;", "&");
            JSONObject jsonObject = new JSONObject(tempRes);
            // The JSONObject parse comes first, so badly formed text fails there and is handled by
            // the catch block below.
            Main_Seller seller = new Gson().fromJson(jsonObject.toString(), Main_Seller.class);

            //DO NOT bind the view again when view more button is clicked - only add the products.
            if (onlyProducts == 0){
                if (isNotEmpty(seller.getSeller_info().getName()))
                { userNameText.setText(seller.getSeller_info().getName()); CommonHelper.applyMediumFont(context, userNameText); }

                if(isNotEmpty(seller.getSeller_info().getAddress()))
                { addressText.setText(seller.getSeller_info().getAddress()); }

                if (isNotEmpty(seller.getSeller_info().getRating()))
                {
                    // The rating is cut to its first three characters. Example: "4.6667" is shown
                    // as "4.6", while "4" or "4.5" is shown unchanged.
                    if (seller.getSeller_info().getRating().trim().length() > 3)  { ratingNumberText.setText(seller.getSeller_info().getRating().trim().substring(0,3)); }
                    else
                    {
                        ratingNumberText.setText(seller.getSeller_info().getRating().trim());
                    }
                }

                // The logo is loaded with rounded corners into profileImage. Placeholder and error
                // drawables cover the load, and the request is tagged with the context.
                if(isNotEmpty(seller.getSeller_info().getLogo()))
                {Picasso.with(context).load(seller.getSeller_info().getLogo()).transform(new RoundedCornersTransform(10, 0)).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(context).into(profileImage);}

                if(isNotEmpty(seller.getSeller_info().getBanner()))
                {}

                // The spinners are filled only when the server sends at least one entry. Otherwise
                // they keep no adapter and loadProducts finds no filter.
                if(seller.getSeller_info().getFilters().getCategory().length > 0)
                {populateCategories(seller.getSeller_info().getFilters().getCategory()); }

                if(seller.getSeller_info().getFilters().getSort().length > 0)
                {populateSorts(seller.getSeller_info().getFilters().getSort()); }
            }

            // Any returned products make the content visible and clear the empty message before
            // they are appended.
            if(seller.getSeller_info().getProducts().length > 0)
            {
                contentLayout.setVisibility(View.VISIBLE);
                productsLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyProductText.setText("");
                addProducts(seller.getSeller_info().getProducts(), pageNumber);
            }
            else{
                // An empty page after earlier pages leaves the current list as it is. Only an
                // empty result with no products at all shows the empty layout.
                if (products.size() > 0)
                {}
                else {
                    contentLayout.setVisibility(View.GONE);
                    productsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyProductText.setText(CommonHelper.getLocalizedString(context, R.string.app_text_msg_no_product));
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonHelper.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "SellerDetailActivity", "parseResult", e.getMessage());
        }
    }

    /**
     * Hides the main content and slides the filter panel up over it, the same way showWriteReview
     * does for the review panel.
     */
    public void showFilterPanel() {
        contentLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);

        //Getting filter layout animations.
        Animation a = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        filterLayout.startAnimation(a);
        a.setDuration(AppConstants.animationDuration);
    }

    /**
     * Closes the filter panel and shows the content again without changing the filter. Apply and
     * Clear both call this after starting their reload.
     */
    public void hideFilterPanel() {
        hideKeyboard();

        contentLayout.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.GONE);

        //Getting filter layout animations.
        Animation a = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        filterLayout.startAnimation(a);
        a.setDuration(AppConstants.animationDuration);
    }

    /**
     * Closes the review panel and shows the content again. It does not clear the form; callers
     * that need an empty form call resetReviewForm afterwards.
     */
    public void hideWriteReviewPanel() {
        hideKeyboard();

        contentLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);

        //Getting write review layout animations.
        Animation a = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        writeReviewLayout.startAnimation(a);
        a.setDuration(AppConstants.animationDuration);
    }

    /*
* method to display progress dialog, dismissing any previous one first.
* */
    public void showProgressDialog(){
        // Any earlier dialog is dismissed first so repeated saves do not stack dialogs.
        hideProgressDialog();
        // progress(true, 0) builds an indeterminate spinner dialog. Its title and content come
        // from localized strings.
        progressDialog = (new MaterialDialog.Builder(this))
                .title(CommonHelper.getLocalizedString(context, R.string.app_text_wait))
                .content(CommonHelper.getLocalizedString(context, R.string.app_text_loading))
                .progress(true, 0)
                .build();
        progressDialog.show();
    }

    /*
    * method to dismiss progress dialog if it is showing.
    * */
    public void hideProgressDialog(){
        // Safe to call when no dialog was ever created or it is already dismissed.
        // handleSaveResponse relies on this on every reply.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever panel is open before leaving the screen. Leaving the review panel
        // this way clears it, as Cancel does.
        if(writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideWriteReviewPanel();
            resetReviewForm();
        }
        else if(filterLayout.getVisibility() == View.VISIBLE) {
            hideFilterPanel();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_detail);

        //getting application context.
        context = getApplicationContext();
        // The cast requires the app's Application class to be GlobalClass. appState is used only
        // for the logged-in check in the popup menu.
        appState = ((GlobalClass)context);

        //setting actionbar background color
        //getting actionbar associated with activity.
        ActionBar ab = getActionBar();
        CommonHelper.setupActionBarTitle(ab, this);
        CommonHelper.applyActionBarColor(context, ab);

        //getting intent data
        Bundle in = getIntent().getExtras();
        if (in != null) {
            // Without a seller_id extra, sellerId stays "" and is sent that way to the server.
            if (in.containsKey("seller_id")) {
                //getting string.
                sellerId = in.getString("seller_id");
            }
        }

        // With no network the no-internet screen is opened and no view is bound, so fields such as
        // progressBar stay null for the rest of this activity.
        if (!CommonHelper.isNetworkAvailable(context))
        {
            CommonHelper.openNoInternetActivity(this);
        }
        else {
            //getting scroll view
            productInfoScroll = (ScrollView) findViewById(R.id.scrollViewProductInfo);

            //getting progress bar
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);

            filterLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFilter);

            //getting linear layout seller products
            productsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerProduct);

            //getting empty layout
            emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);

            //getting seller details layout
            sellerDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerDetails);

            //getting seller data layout
            contentLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);

            //getting menu icon.
            menuIcon = (ImageView) findViewById(R.id.iconMenu);

            //getting profile image.
            profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);

            //getting buttons
            cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails); saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);

            clearFilterButton = (Button) findViewById(R.id.buttonClearFilter); applyFilterButton = (Button) findViewById(R.id.buttonApplyFilter);

            //getting edit texts.
            titleEdit = (EditText) findViewById(R.id.editTextTitle); commentEdit = (EditText) findViewById(R.id.editTextComment);

            //getting spinner.
            categorySpinner = (Spinner) findViewById(R.id.sellerProductCategory); sortSpinner = (Spinner) findViewById(R.id.sellerProductSort);

            //getting text views's object.
            userNameText = (TextView) findViewById(R.id.textViewUserName); addressText = (TextView) findViewById(R.id.textViewAddress);

            emptyProductText = (TextView) findViewById(R.id.textViewEmptyProduct); filterText = (TextView) findViewById(R.id.textViewFilter);

            updateDetailText = (TextView) findViewById(R.id.textViewUpdatePersonalDetail); ratingNumberText = (TextView) findViewById(R.id.textViewCommenterRatingNumber);

            //getting add address button.
            filterButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);

            //getting recycler view object.
            productsRecyclerView = (RecyclerView)findViewById(R.id.list);

            //Set the layout manager to your recyclerview
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            productsRecyclerView.setLayoutManager(layoutManager);

            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            //getting rating bar progress drawable.
            LayerDrawable stars = (LayerDrawable) ((RatingBar) findViewById(R.id.ratingBar)).getProgressDrawable();

            //applying fonts to text views.
            CommonHelper.applyRegularFont(context, emptyProductText);
            CommonHelper.applyMediumFont(context, filterText); CommonHelper.applyMediumFont(context, updateDetailText);
            CommonHelper.applyMediumFont(context, ratingNumberText);

            CommonHelper.animateView(cancelButton); CommonHelper.animateView(saveButton); CommonHelper.animateView(clearFilterButton); CommonHelper.animateView(applyFilterButton);
            CommonHelper.applyButtonBackgroundDrawable(context, saveButton);
            CommonHelper.applyButtonBackgroundResource(context, sellerDetailsLayout);

            //Initially making content layout invisible.
            contentLayout.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE); progressBar.setVisibility(View.VISIBLE);
            // The first load asks for the seller header and filters too (only_products 0) with no
            // filter. The spinners have no adapter yet, so the page 1 spinner lookups find
            // nothing.
            loadProducts(1, 0, true); //Calling method to load new products from server.

            // Listeners are attached after the request is sent. This is possible because the reply
            // only arrives later on a callback.
            setupMenuListener();  setupWriteReviewListener(); setupCancelListener(); setupSaveListener();

            setupFilterButtonListener(); setupApplyFilterListener(); setupClearFilterListener();
            setupFilterLayoutListener();

            layoutManager.setSpanCount(2);

            productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrolledDown;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    final RecyclerView listView = (RecyclerView) findViewById(R.id.list);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrolledDown = dy > 0;
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    int[] firstVisibleItems = null;
                    // Passing null lets StaggeredGridLayoutManager create the array, with one
                    // position per span. The first span's position stands for the first visible
                    // item.
                    firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                    if(firstVisibleItems != null && firstVisibleItems.length > 0) {
                        firstVisiblePosition = firstVisibleItems[0];
                    }

                    // This runs on every scroll event, in either direction. checkLoadMore's
                    // isLoading flag decides whether a request is actually sent.
                    checkLoadMore(firstVisiblePosition,visibleItemCount,totalItemCount);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty options menu. The action bar
        // still delivers home clicks to onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //closing activity when back button pressed.
        if(hasLoaded && id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
