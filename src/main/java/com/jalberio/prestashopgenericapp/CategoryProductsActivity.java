/*
 * Shows a paged product grid for either one category or a search term, fetching ten items per
 * request and appending each page to one list that backs the recycler adapter. onCreate reads the
 * intent extras into instance fields and the static mode fields, requests page 1, then wires the
 * sort, filter and grid toggle controls and a scroll listener. The scroll listener hides or shows
 * the action bar from the scroll offset and calls loadMoreIfNeeded, which requests the next page
 * as the end of the list nears. Choosing a sort order clears the list and reloads page 1. The
 * static sort, filter, search and category fields are shared with other screens: onStart restores
 * this screen's values and resetFilters clears them on leaving.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RecordDetails;
import com.jalberio.prestashopgenericapp.customs.ProductGridAdapter;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.home.Fproducts;
import com.jalberio.prestashopgenericapp.models.home.Products;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductsActivity extends Activity {

    /**
     * Points at the most recently created or started instance, since both onCreate and onStart set
     * it; being static, it keeps that reference until another instance replaces it.
     */
    public static Activity activeInstance;

    private ActionBar actionBar;
    private float actionBarHeight;
    private GlobalClass appState;
    private Context appContext;
    private Menu optionsMenu;
    
    private RecyclerView productRecycler;
    private StaggeredGridLayoutManager gridLayoutManager;
    private ProductGridAdapter productAdapter;
    ProgressBar progressBar;
    CharSequence[] sortLabelArray;
    
	/**
	 * Written by onScrolled from the layout manager and read by onScrollStateChanged to work out
	 * the scroll offset, so they hold the values from the last scroll event.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount;

    Button sortButton, filterButton;
    ImageButton gridToggleButton;
    LinearLayout progressContainer, noproductsfoundmessageContainer, overflowButtonsContainer, sortLinearLayout, filterLinearLayout;
    List<String> sortLabels;
    
    private String categorytitleofcurrentactivity = "";
    /**
     * categoryMode and searchMode are set as a mutually exclusive pair in onCreate and onStart;
     * fillProductsList chooses its request parameters from searchMode alone.
     */
    public static boolean categoryMode = false;
    public static String categoryID = "";

    public static boolean searchMode = false;
    public static String searchText = "";
    public String searchTextOriginal = "";
    
	public static String selectedSortLabel = "";
	
    /**
     * Offset from the previous scroll state change, compared with the new offset to tell scrolling
     * up from scrolling down.
     */
    private int scrollOffset = 0;
    /**
     * Item count last recorded by loadMoreIfNeeded; the page counter only advances when the
     * adapter grows past this value.
     */
    private int completeLoadedProducts = 0;
    /**
     * Pages counted as loaded; the next request asks for this plus one. It starts at 0 even though
     * onCreate requests page 1, because the first growth in item count raises it to 1.
     */
    private int totalProductPage = 0;
    /**
     * Cleared once a growth in item count has been counted and set again when the next page is
     * sent or a sort reload starts; onError clears it so the next scroll can retry.
     */
    private boolean nextSetOfProductFlag = true;
    private int loadMoreThreshold = 5; //The next page is requested when no more than this many items remain below the visible ones.
    private String url = AppConstants.routeGetCategoryDetails;
    /**
     * This screen's own category id and search flag, kept so onStart can write them back into the
     * static fields after another list screen has overwritten them.
     */
    private String categoryIdforCurrentActivity = "";
    private boolean searchTrue = false;
    private int clickSortValue = 0;
    /**
     * Set on the first successful response; until then onOptionsItemSelected ignores the home,
     * search, wishlist and cart items.
     */
    private boolean webserviceLoaded = false;
    	
	//JSON PARSING VARIABLES
	ArrayList<RecordDetails> products = new ArrayList<>();
	public static String filterText = "";
	
	/**
	 * Index 0 is the ascending price value and index 1 the descending one, in the same order as
	 * the labels built in initSortOptions.
	 */
	static String [] sortValues = {"low","high"};
	/**
	 * Sent as sort_by with every request; because it is static it carries over to other instances
	 * until resetFilters sets it back to the first value.
	 */
	public static String selectedSortValue = sortValues[0];
	String extraText = "";
	
	/**
	 * Given to each RecordDetails as the class to open for that product's details.
	 */
	String productActivityClassName = "com.jalberio.prestashopgenericapp.ProductActivity";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_products);

        appContext = getApplicationContext();
        appState = ((GlobalClass) appContext);
        activeInstance = this;
        
        categorytitleofcurrentactivity = CommonHelper.getLocalizedString(appContext, R.string.app_text_all);

        // Without a network the no-internet screen is opened, and none of the views, listeners or
        // requests below are set up.
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            Bundle extras = getIntent().getExtras();
            // The extras are checked in this order, so when both a category id and a search text
            // are present the search wins: it sets searchMode last and replaces the title.
            if (extras != null) {
                if (extras.containsKey(AppConstants.extraHeadingOfCategoryTitle)) {
                	categorytitleofcurrentactivity = extras.getString(AppConstants.extraHeadingOfCategoryTitle);
                }
                if (extras.containsKey(AppConstants.extraCategoryId)) {
                	categoryIdforCurrentActivity = extras.getString(AppConstants.extraCategoryId);
                	categoryID = categoryIdforCurrentActivity;
                	categoryMode = true;
                	searchMode = false;
                }
                if (extras.containsKey(AppConstants.extraSearchText)) {
                	categorytitleofcurrentactivity = extras.getString(AppConstants.extraSearchText);
                	searchTrue = true; //Comes from search
                	searchMode = true;
                	categoryMode = false;
                	searchTextOriginal = extras.getString(AppConstants.extraSearchText);
                	searchText = searchTextOriginal;
                }
            }

            ActionBar titleActionBar = getActionBar();
            CommonHelper.setupActionBarTitleWithSteps(titleActionBar, this, categorytitleofcurrentactivity, "");
            CommonHelper.applyActionBarColor(appContext, titleActionBar);
            
            sortButton = (Button) findViewById(R.id.buttonSort);
            filterButton = (Button) findViewById(R.id.buttonFilter);
            gridToggleButton = (ImageButton) findViewById(R.id.buttonGridListView);
            progressContainer = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
            noproductsfoundmessageContainer = (LinearLayout) findViewById(R.id.linearLayoutNoProductFound);
            overflowButtonsContainer = (LinearLayout) findViewById(R.id.linearLayoutOverFlowButtons);
            filterLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutFilter);
            sortLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutSort);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            progressContainer.setGravity(Gravity.CENTER);
            progressBar.setVisibility(View.VISIBLE);
                      
            CommonHelper.animateView(sortLinearLayout);
            CommonHelper.animateView(filterLinearLayout);
            CommonHelper.animateView(gridToggleButton);
            
            CommonHelper.applyButtonBackgroundDrawable(appContext, sortButton);
            CommonHelper.applyButtonBackgroundDrawable(appContext, filterButton);
                        
            sortButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_sort));
            filterButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_filter));
                        
            //Retrieve Data from URL
            url = AppPreferences.getViewStoreUrl(appContext) + url + CommonHelper.getApiVersion(appContext);
            // The first page is requested before the recycler and its layout manager are set up
            // below, and the response path uses both, so they must be in place before the response
            // is handled.
            fillProductsList(1, false);

            // Action bar height in pixels, read from the theme; the scroll listener only hides the
            // bar once the offset reaches this height.
            TypedArray ta = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            actionBarHeight = ta.getDimension(0, 0);
            ta.recycle();

            actionBar = this.getActionBar();

            productRecycler = (RecyclerView) findViewById(R.id.list);

            // Created with one column and switched to two just below; bindGridToggle then flips
            // between the two.
            gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

            productRecycler.setLayoutManager(gridLayoutManager);

            initSortOptions();

            bindSortClick();

            bindFilterClick();
            
            bindGridToggle();

            int spanCount = 2; // 2 columns
            gridLayoutManager.setSpanCount(spanCount);

            productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    RecyclerView rv = (RecyclerView) findViewById(R.id.list);
                    if (rv.getChildAt(0) != null) {
                        View v = rv.getChildAt(0);
                        // Estimates the scrolled distance as rows above the first visible item
                        // times that child's height, plus how far the child is pushed above the
                        // top. For example, first visible item 4, height 200 and top -50 give 50 +
                        // 800 = 850.
                        int offset = -v.getTop() + (firstVisibleItem) * v.getHeight();
                        if (offset != scrollOffset) {
                            // At the very top the bar is always shown. Scrolling up shows it only
                            // when the last scroll step was not downward. Scrolling down hides it
                            // only past the bar's height, so small moves near the top leave it
                            // visible.
                            if (offset == 0 && !actionBar.isShowing()) {
                                actionBar.show();
                            } else if (offset < scrollOffset && !actionBar.isShowing() && !scrolledDown) {
                                actionBar.show();
                            } else if (offset > scrollOffset && offset >= actionBarHeight && actionBar.isShowing()) {
                                actionBar.hide();
                            }
                            scrollOffset = offset;
                        }
                    } else {
                        // With no child views there is nothing to scroll, so the bar is shown.
                        actionBar.show();
                    }

                }

                // Direction of the latest onScrolled call, which onScrollStateChanged checks
                // before showing the bar.
                boolean scrolledDown;

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    scrolledDown = dy > 0;
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    // Passing null lets the layout manager create an array with one entry per
                    // span; only the first span's position is used.
                    int[] firstVisibleItems = null;

                    //This is needed for finding the first item that is visible
                    //showing in the screen
                    firstVisibleItems = gridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        firstVisibleItem = firstVisibleItems[0];
                    }

                    loadMoreIfNeeded(firstVisibleItem, visibleItemCount, totalItemCount);
                }

            });
        }
    }

    /**
     * A two-phase latch. When the item count grows past completeLoadedProducts, the page counter
     * advances and the flag clears. The next request is only allowed while the flag is clear, and
     * sending it sets the flag again, so one growth in item count yields at most one request.
     * Until that new page arrives and the count grows, or its request fails, no further pages are
     * asked for.
     */
    public void loadMoreIfNeeded(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Worked example: once page 1 has given 10 items, the first scroll sees 10 > 0, so it
        // records 10 and the page counter becomes 1.
        if (nextSetOfProductFlag && totalItemCount > completeLoadedProducts) {
            nextSetOfProductFlag = false;
            completeLoadedProducts = totalItemCount;
            totalProductPage++;
        }
        // With 10 items, 6 visible and the first at position 0, 10 - 6 = 4 is at most 0 + 5, so
        // page 2 is requested. With only 3 visible, 7 > 5 and nothing is sent yet.
        if (!nextSetOfProductFlag
                && totalItemCount - visibleItemCount <= (firstVisibleItem + loadMoreThreshold)) {
            //Do pagination.. i.e. fetch new data
            fillProductsList(totalProductPage + 1, false);
            // The spinner moves to the bottom so it shows below the loaded items instead of over
            // the centre.
            progressContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            progressBar.setVisibility(View.VISIBLE);
            nextSetOfProductFlag = true;
        }
    }

    /**
     * Builds the request parameters from the static mode, sort and filter fields and sends one
     * page request. pageNumber is sent as given, and reset only decides, in parseProductsResult,
     * whether the adapter is notified or replaced.
     */
    private void fillProductsList(final int pageNumber, final boolean reset) {
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();

        // Only searchMode decides which value is filled in; the other one is sent as an empty
        // string.
        if (searchMode) {
            params.put("category_id", "");
            params.put("search_term", searchText);
        } else {
            params.put("category_id", categoryID);
            params.put("search_term", "");
        }

        params.put("page_number", String.valueOf(pageNumber));
        // Page size is fixed, so each full page adds 10 to the item count that loadMoreIfNeeded
        // watches.
        params.put("item_count", "10");
        params.put("sort_by", selectedSortValue);
        params.put("filter", filterText);
        // Logged-in users also send their email and cart session data.
        if (appState.isLoggedIn()) {
            params.put("email", CommonHelper.getUserEmail(appContext));
            params.put("session_data", appState.getCartSessionData());
        }

        final NetworkModel nm = new NetworkModel(this.getApplicationContext())
                .setActivity(this)
                .setURL(AppConstants.routeGetCategoryDetails)
                .setMessage("CategoryProductActivity.java - fillProductsList - Fetching list of products from the category")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            webserviceLoaded = true;
                            // getString throws when install_module is absent, which lands in the
                            // catch below with the error toast. A non-empty value is shown as a
                            // warning and parsing is skipped.
                            String installFlag = new JSONObject(result).getString("install_module");
                            if (!installFlag.trim().isEmpty()) {
                                CommonHelper.showWarningDialog(CategoryProductsActivity.this, installFlag.trim());
                            } else {
                                parseProductsResult(result, pageNumber, reset);
                                progressBar.setVisibility(View.GONE);
                                gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
                                // products holds every page loaded since the last sort reset, so
                                // the empty message shows only when nothing has been loaded in
                                // total.
                                if (products.size() > 0) {
                                    noproductsfoundmessageContainer.setVisibility(View.GONE);
                                    overflowButtonsContainer.setVisibility(View.VISIBLE);
                                    if (clickSortValue == 0) {
                                        clickSortValue++;
                                    }
                                } else {
                                    noproductsfoundmessageContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e){
                            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "CategoryProductsActivity", "fillProductsList", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(VolleyError result) {
                        // The page is asked for again on the next scroll.
                        progressBar.setVisibility(View.GONE);
                        nextSetOfProductFlag = false;
                        Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
		VolleySingleton.getInstance(appContext).sendRequest(nm);
    }


    /**
     * Appends the fproducts page to products and updates the adapter. Later pages and reset loads
     * notify the existing adapter, while a normal first load creates the adapter and attaches it
     * to the recycler.
     */
    private void parseProductsResult(String result, final int pageNumber, final boolean reset) {
        JSONObject mainNode = null;
        try {
            mainNode = new JSONObject(result);
            // optJSONObject returns null when fproducts is missing, so the toString call throws
            // inside the inner try, and the error is shown and logged there.
            JSONObject obj = mainNode.optJSONObject("fproducts");
            Gson gson = new Gson();
            try {
                Fproducts productsPage = gson.fromJson(obj.toString(), Fproducts.class);
				ArrayList<Products> productList = productsPage.getProducts();

				for (Products product : productList) {
                    RecordDetails rd = new RecordDetails(product.getId(),
                            product.getSrc(),
                            product.getName(),
                            product.getPrice(),
                            //Optional fields with  id to pass to product details page
                            productActivityClassName,
                            product.getDiscount_price(),
                            product.getDiscount_percentage(),
                            product.getNew_products(),
                            product.getOn_sale_products(),
                            product.getAvailable_for_order(),
                            product.getShow_price()
                    );
                    products.add(rd);
                }
                // Order matters: a page above 1 is checked before reset, and only page 1 without
                // reset builds a new adapter around the same products list, so later appends show
                // through that adapter.
                if (pageNumber > 1) {
                    productAdapter.notifyDataSetChanged();
                } else if (reset) {
                    productAdapter.notifyDataSetChanged();
                } else {
                    productAdapter = new ProductGridAdapter(getApplicationContext(), this, products);
                    productRecycler.setAdapter(productAdapter);
                }
            } catch (Exception e) {
                Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "CategoryProductsActivity", "parseResult", e.getMessage());
            }
        } catch (JSONException e1) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(appContext, CommonHelper.getUserEmail(appContext), "CategoryProductsActivity", "parseResult", e1.getMessage());
        }
    }

    /**
     * Removes every item from the front of the list, then reports the whole removed range to the
     * adapter in one call; with an empty list the adapter is not touched.
     */
    public void clearProducts() {
        int size = products.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                products.remove(0);
            }
            productAdapter.notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so onStart can refresh the menu, and passed on so the badge counts can be set.
        optionsMenu = menu;
        CommonHelper.updateMenuBadges(appContext, optionsMenu, this);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        // Until the first response arrives, taps on home, search, wishlist and cart do nothing;
        // any other item still reaches super.
        if (webserviceLoaded && id == android.R.id.home) {
            this.finish();
            // The static filter, sort, search and category values are cleared on leaving, so the
            // next list screen starts with none of them.
            resetFilters();
        } else {
            if (webserviceLoaded && id == R.id.action_search) {
                startActivity(new Intent(this, SearchActivity.class));
            }

            if (webserviceLoaded && id == R.id.action_wishlist) {
                startActivity(new Intent(this, WishlistActivity.class));
            }

            if (webserviceLoaded && id == R.id.action_cart) {
                startActivity(new Intent(this, ShoppingBagActivity.class));
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void resetFilters() {
        //Reset Filters
        CategoryProductsActivity.filterText = "";
        // FilterActivity clears the selected filters the same way.
        appState.setLocalFilters(null);
        CategoryProductsActivity.selectedSortValue = CategoryProductsActivity.sortValues[0];
        CategoryProductsActivity.selectedSortLabel = "";
        CategoryProductsActivity.searchText = "";
        CategoryProductsActivity.categoryID = "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Close the activity FilterActivity when come back from this activity
        if (FilterActivity.instance != null) {
            FilterActivity.instance.finish();
            //Remove the selected filters
            appState.setLocalFilters(null);
        }
        resetFilters();
    }


    public void onStart() {
        super.onStart();
        // The static list state is this screen's again, as another list may have changed it.
        activeInstance = this;
        categoryMode = !searchTrue;
        searchMode = searchTrue;
        categoryID = categoryIdforCurrentActivity;
        searchText = searchTextOriginal;

        // A verified flag on the app state makes this screen restart once. The flag is cleared
        // first so the restarted instance does not restart again.
        if (appState.isVerified()) {
            appState.setVerified(false);
            CommonHelper.restartActivity(this);
        }
        // The menu is rebuilt only after onCreateOptionsMenu has run once, which lets badge counts
        // change after returning from another screen.
        if (optionsMenu != null) {
            this.invalidateOptionsMenu();
        }
    }

    /**
     * Builds the two sort labels in the order of sortValues, ascending first, and copies them into
     * the array that the dialog shows.
     */
    private void initSortOptions() {
       sortLabels = new ArrayList<String>();
       ArrayList<String> sortLab = new ArrayList<String>();
       sortLab.add(CommonHelper.getLocalizedString(appContext, R.string.app_text_price_asce));
       sortLab.add(CommonHelper.getLocalizedString(appContext, R.string.app_text_price_desc));
       for (String label : sortLab) {
           sortLabels.add(label);
       }
        sortLabelArray = sortLabels.toArray(new CharSequence[sortLabels.size()]);
    }

    private void bindSortClick() {
        sortLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSortDialog();
            }
        });
    }

    private void bindFilterClick() {
        filterLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // FilterActivity opens on top of this screen; when the user returns, onStart
                // writes this screen's mode fields back.
                Intent intent = new Intent(CategoryProductsActivity.this, FilterActivity.class);
				CategoryProductsActivity.this.startActivity(intent);
            }
        });
    }
    
	private void bindGridToggle() {
		gridToggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips between one and two columns and changes the button's icon with each flip.
				if (gridLayoutManager.getSpanCount() > 1) {
					gridLayoutManager.setSpanCount(1);
					gridToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_laptop_windows_white_24dp));
				} else {
					gridLayoutManager.setSpanCount(2);
					gridToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
				}
			}
		});
	}

    private void showSortDialog() {

       int initialSelection = 0;
       // An empty stored label preselects the first item; otherwise its position in sortLabels is
       // used, which is -1 if the stored label is not in the list.
       if (!CategoryProductsActivity.selectedSortLabel.equalsIgnoreCase("")) {
           initialSelection = sortLabels.indexOf(CategoryProductsActivity.selectedSortLabel);
       }

       new MaterialDialog.Builder(this)
               .title(CommonHelper.getLocalizedString(appContext, R.string.app_text_sort_order))
               .items(sortLabelArray)
               .itemsCallbackSingleChoice(initialSelection, new MaterialDialog.ListCallbackSingleChoice() {
                   @Override
                   public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                	   CategoryProductsActivity.selectedSortLabel = sortLabels.get(which);
               
                	   // Only index 0 maps to the ascending value; any other choice maps to the
                	   // descending one.
                	   if (which == 0) {
                           CategoryProductsActivity.selectedSortValue = CategoryProductsActivity.sortValues[0];                   
                       } else {
                           CategoryProductsActivity.selectedSortValue = CategoryProductsActivity.sortValues[1];
                       }                
                	  
                       // Pagination state is reset before reloading, so loadMoreIfNeeded counts
                       // pages from the new page 1. Passing reset as true makes
                       // parseProductsResult notify the existing adapter instead of replacing it.
                       totalProductPage = 0;
                       completeLoadedProducts = 0;
                       clearProducts();
                       nextSetOfProductFlag = true;
                       fillProductsList(1, true);
                       dialog.dismiss();
                       return true;
                   }})                           
               .show();             
    }
    
  
}
