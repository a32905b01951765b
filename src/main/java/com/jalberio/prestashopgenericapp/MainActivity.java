/*
 * Runs the store's home screen. It requests the home payload, builds the navigation drawer, top
 * slider and home sections from it, and keeps the drawer header in step with the user's sign-in
 * state. onCreate sends the request, and the reply passes through handleInitialResponse to
 * parseHomeResult, which fills navItems and navChildren, binds the drawer and adds up to five
 * fragment sections. onStart runs again on every return to the screen and patches the drawer
 * entries and header for Google, Facebook or e-mail sign-in rather than rebuilding them. A
 * language picked in the drawer goes through fetchLanguageDetails, which syncs translated texts by
 * timestamp and then restarts the activity. The drawer toggle, nav lists and menu actions stay
 * unset until the home reply is handled, so code that can run earlier checks for them first.
 */
package com.jalberio.prestashopgenericapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalberio.prestashopgenericapp.database.LanguageStore;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RoundedCornersTransform;
import com.jalberio.prestashopgenericapp.classes.SelectionItem;
import com.jalberio.prestashopgenericapp.customs.MenuExpandableAdapter;
import com.jalberio.prestashopgenericapp.fragments.BannerFragment;
import com.jalberio.prestashopgenericapp.fragments.FeaturedProductsFragment;
import com.jalberio.prestashopgenericapp.fragments.ProductScrollFragment;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.home.Banners;
import com.jalberio.prestashopgenericapp.models.home.Cms_links;
import com.jalberio.prestashopgenericapp.models.home.Home;
import com.jalberio.prestashopgenericapp.models.home.Lang_list;
import com.jalberio.prestashopgenericapp.models.home.Menu_Categories;
import com.jalberio.prestashopgenericapp.models.home.Products;
import com.jalberio.prestashopgenericapp.models.home.Second_children;
import com.jalberio.prestashopgenericapp.models.home.Slides;
import com.jalberio.prestashopgenericapp.models.language.Languages_Record;
import com.jalberio.prestashopgenericapp.models.language.Main_Language;
import com.jalberio.prestashopgenericapp.models.language.Translated_texts;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.facebook.login.LoginManager;
import com.facebook.Profile;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the home page. It is also the slider's click listener and the connection-failure listener
 * that onStart passes to enableAutoManage when it builds the Google client.
 */
public class MainActivity extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built by setupNavDrawer at the end of addCmsNavItems. It stays null if that method throws
     * before reaching the call.
     */
    private ActionBarDrawerToggle drawerToggle;
    private ExpandableListView navList;
    /**
     * Top-level drawer entries in display order. loadNavDrawerCategories replaces the list on each
     * home reply, and the other builders then append to it. Only onStart changes it in place, by
     * inserting the Account entry at index 1 or by swapping the login/logout entry.
     */
    List<NavItem> navItems;
    /**
     * Child entries of each group, keyed by the group's display name rather than by position.
     * Every builder here stores a list for each group it adds, even an empty one. The click
     * listeners treat an empty list as a leaf entry that acts on its own.
     */
    HashMap<String, List<NavItem>> navChildren;
    private DrawerLayout drawerLayout;
    /**
     * Drawer header area; setupNavDrawer sizes it to a third of the screen width.
     */
    LinearLayout drawerUpperSection;
    /**
     * Each section container is looked up again by its add*Fragment method just before a fragment
     * is placed in it.
     */
    LinearLayout whatsHotLayout;
    LinearLayout featuredProductsLayout;
    LinearLayout bestSellerLayout;
    LinearLayout emptyHomeLayout;
    LinearLayout specialProductsLayout;
    LinearLayout newProductsLayout;
    TextView userNameText;
    TextView homeTitleText;
    ImageView profileImage;
    /**
     * Visible from the home request until parseHomeResult, or the request's error handler, hides
     * it.
     */
    ProgressBar progressBar;
    private SliderLayout slider;
    private Menu menu;
    private BroadcastReceiver receiver;
    /**
     * Bound to navItems and navChildren. Code that changes those lists after binding calls
     * notifyDataSetChanged so the drawer redraws.
     */
    private MenuExpandableAdapter navAdapter;
    private Context context;
    GlobalClass globalClass;
    /**
     * Holds the Login or Logout label for the account entry. It is created in onCreate only when a
     * network is available, which is why onStart null-checks it.
     */
    SelectionItem drawerHeader;
    ArrayList<SelectionItem> drawerHeaders = new ArrayList<>();
    /**
     * Both labels are cached once in onCreate. Group taps compare entry names with them
     * case-insensitively, so the drawer entries must be built from these same strings.
     */
    private String shareLogLabel;
    private String homeLabel = "";
    private String homeUrl = AppConstants.routeGetHome;
    ScrollView scrollView;

    /**
     * Anchors for the app tour, filled by watchToolbarLayout once the toolbar has been laid out.
     */
    View lookTarget;
    View searchTarget;
    View cartTarget;
    /**
     * Counts the sections actually shown: the slider plus each of the five fragment sections that
     * had items, so one reply yields 0 to 6. A count of zero switches parseHomeResult to the
     * empty-home layout.
     */
    private int loadedSectionCount = 0;
    /**
     * Set true only in handleInitialResponse, and set back to false when the home request fails.
     */
    private boolean menuActionsEnabled = false;
    /**
     * Copied from the orderPlaced intent extra. The value "success" makes handleInitialResponse
     * show the order-placed dialog once, after which it is cleared.
     */
    private String orderPlacedStatus = "";
    /**
     * At most one loading dialog is held; showLoadingDialog closes the previous one before
     * building a new one.
     */
    MaterialDialog loadingDialog;
    // The timestamp of the texts being fetched, saved once those texts are stored
    private String fetchedTimeStamp;

    /**
     * Both come from the home reply. The Contact drawer entry is added only when this flag is "1"
     * (ignoring case), and contactLink is the page link sent when that entry is tapped.
     */
    private String contactAvailable = "";
    private String contactLink = "";

    String gcmSenderId = "YOUR_GCM_SENDER_ID";

    /**
     * Built lazily in onStart's Google branch and managed by this activity's lifecycle through
     * enableAutoManage. handleAccountAction signs out through it, so a Google sign-out depends on
     * onStart having built it.
     */
    private GoogleApiClient googleApiClient;


    /**
     * Adds the login/logout entry, attaches the adapter, and wires group taps, child taps, the
     * drawer toggle and the header height. addCmsNavItems calls it last, so the login/logout entry
     * follows the categories, contact, CMS and language groups. Anything appended afterwards, such
     * as the share log entry, comes after it. onStart relies on that layout when it replaces the
     * entry.
     */
    private void setupNavDrawer(ArrayList<SelectionItem> drawerHeaders){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Uses the label onStart last set on drawerHeader, Login or Logout. onStart has normally
        // run before the home reply is handled on the main thread.
        addNavSection(drawerHeader.getLabel());

        navList = (ExpandableListView) findViewById(R.id.navList);

        navAdapter = new MenuExpandableAdapter(this, context, navItems, navChildren);

        navList.setAdapter(navAdapter);
        navList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                            @Override
                                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                                // Only groups with no children act on a tap. Groups
                                                // with children expand or collapse through the
                                                // list's default handling, because this listener
                                                // returns false.
                                                if (navChildren.get(navItems.get(groupPosition).getName()).size() <= 0) {
                                                    String groupId = navItems.get(groupPosition).getId();
                                                    String groupName = navItems.get(groupPosition).getName();
                                                    String groupType = navItems.get(groupPosition).getType();
                                                    String currentItem = navItems.get(groupPosition).getName();
                                                    // Login and Logout go to handleAccountAction. Every
                                                    // other leaf is matched first by label (Home, share
                                                    // log, Account, Contact) and only then by type. A
                                                    // CMS page or category whose name equals one of
                                                    // those labels is therefore handled as that label.
                                                    if(!currentItem.equalsIgnoreCase(CommonHelper.getLocalizedString(MainActivity.this.context,R.string.app_text_login)) && !currentItem.equalsIgnoreCase(CommonHelper.getLocalizedString(MainActivity.this.context,R.string.app_text_logout))) {
                                                        if (currentItem.equalsIgnoreCase(homeLabel)) {
                                                            // Home starts a new MainActivity on top, which sends
                                                            // its own home request.
                                                            Intent activity = new Intent(context, MainActivity.class);
                                                            startActivity(activity);
                                                        }
                                                        else if(currentItem.equalsIgnoreCase(shareLogLabel)){
                                                            shareLogFile();
                                                        } else if (currentItem.equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_account))) {
                                                            Intent activity = new Intent(context, OrderHistoryActivity.class);
                                                            startActivity(activity);
                                                        } else if(currentItem.equalsIgnoreCase(CommonHelper.getLocalizedString(context,R.string.app_text_contact))){
                                                            // Contact opens the web page screen with the contact
                                                            // link stored from the home reply, under the
                                                            // localized Contact title.
                                                            Intent activity = new Intent(context, AboutUsActivity.class);
                                                            Bundle contactDetails = new Bundle();
                                                            contactDetails.putString(AppConstants.extraWebViewPageName, CommonHelper.getLocalizedString(context, R.string.app_text_contact));
                                                            contactDetails.putString(AppConstants.extraWebViewPageLink, contactLink);
                                                            activity.putExtras(contactDetails);
                                                            startActivity(activity);

                                                        } else if (groupType.equalsIgnoreCase("cms")) {
                                                            // CMS groups carry the page link in their id, set in
                                                            // addCmsNavItems.
                                                            Intent activity = new Intent(context, AboutUsActivity.class);
                                                            Bundle pageDetails = new Bundle();
                                                            pageDetails.putString(AppConstants.extraWebViewPageName, groupName);
                                                            pageDetails.putString(AppConstants.extraWebViewPageLink, groupId);
                                                            activity.putExtras(pageDetails);
                                                            startActivity(activity);
                                                        } else if (groupType.equalsIgnoreCase("category")) {
                                                            // Clears filter and sort state left by an earlier
                                                            // category visit before the category screen opens.
                                                            clearCategoryFilters();
                                                            Intent activity = new Intent(context, CategoryProductsActivity.class);
                                                            Bundle categories = new Bundle();
                                                            categories.putString(AppConstants.extraCategoryId, groupId);
                                                            categories.putString(AppConstants.extraHeadingOfCategoryTitle, groupName);
                                                            activity.putExtras(categories);
                                                            startActivity(activity);
                                                        }
                                                    }
                                                    else {
                                                        // The name is the localized Login or Logout label,
                                                        // which handleAccountAction matches again.
                                                        handleAccountAction(navItems.get(groupPosition).getName());
                                                    }
                                                    // The Category header is a leaf with an empty type,
                                                    // so no branch above handles it. The drawer stays
                                                    // open for it, and every other leaf closes the
                                                    // drawer.
                                                    if (!currentItem.equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_category))) {
                                                        drawerLayout.closeDrawers();
                                                    }

                                                }
                                                // Returning false leaves the tap to the list's
                                                // default behaviour.
                                                return false;
                                            }
                                        }
        );
        navList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                            @Override
                                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                                // Children are found through the group name, the
                                                // same key the builders used.
                                                String childId = navChildren.get(navItems.get(groupPosition).getName()).get(childPosition).getId();
                                                String child = navChildren.get(navItems.get(groupPosition).getName()).get(childPosition).getName();
                                                String childType = navChildren.get(navItems.get(groupPosition).getName()).get(childPosition).getType();
                                                // The drawer is closed and the category filters
                                                // reset for every child tap, including language
                                                // changes.
                                                drawerLayout.closeDrawers();
                                                clearCategoryFilters();

                                                // The synthetic All entry has an empty id, so the
                                                // parent group's category id is used. The screen
                                                // title is the All label itself.
                                                if (child.equalsIgnoreCase(CommonHelper.getLocalizedString(context,R.string.app_text_all))) {
                                                    String groupItem = navItems.get(groupPosition).getId(); //Gets the first level category ID
                                                    Intent activity = new Intent(context, CategoryProductsActivity.class);
                                                    Bundle categories = new Bundle();
                                                    categories.putString(AppConstants.extraCategoryId, groupItem);
                                                    categories.putString(AppConstants.extraHeadingOfCategoryTitle, child);
                                                    activity.putExtras(categories);
                                                    startActivity(activity);
                                                }
                                                else {
                                                    // Category children and the All entry have no type,
                                                    // so childType is null for them. Language children
                                                    // carry "lang".
                                                    if(childType != null && childType.equalsIgnoreCase("lang")){
                                                        // Picking the language already in use, or an entry
                                                        // with an empty code, does nothing. Otherwise the
                                                        // code is stored and applied first, then
                                                        // fetchLanguageDetails checks the server's timestamp
                                                        // record. Every successful path of that fetch ends
                                                        // by restarting the activity.
                                                        if(!(childId.isEmpty()) && !childId.equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {
                                                            AppPreferences.setLanguageCode(context, childId);
                                                            CommonHelper.setAppLocale(context, childId);
                                                            fetchLanguageDetails(AppPreferences.getViewStoreUrl(context), childId,true);
                                                        }
                                                    }
                                                    else{
                                                        Intent activity = new Intent(context, CategoryProductsActivity.class);
                                                        Bundle categories = new Bundle();
                                                        categories.putString(AppConstants.extraCategoryId, childId);
                                                        categories.putString(AppConstants.extraHeadingOfCategoryTitle, child);
                                                        activity.putExtras(categories);
                                                        startActivity(activity);

                                                    }

                                                }
                                                return false;
                                            }
                                        }
        );

        // Refreshing the options menu on open and on close makes onCreateOptionsMenu recompute the
        // toolbar badges.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_launcher, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); //calls onCreateOptionsMenu
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); //calls onCreateOptionsMenu
            }

        };
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The header height is a third of the screen width; on a screen 1080 pixels wide that is
        // 360 pixels.
        int height = (int) (displayMetrics.widthPixels / 3.0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        drawerUpperSection.setLayoutParams(params);
    }





    /**
     * Starts the app tour only once the toolbar has its action views. Earlier layout passes are
     * ignored, and the listener removes itself after the first pass that finds all three targets,
     * so the tour starts at most once per activity instance.
     */
    private void watchToolbarLayout(final Toolbar toolbar) {
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The toolbar's second child serves as the first tour anchor.
                lookTarget = toolbar.getChildAt(1);
                // The action views exist only after onCreateOptionsMenu has inflated the menu, so
                // early passes find null.
                searchTarget = v.findViewById(R.id.action_search);
                cartTarget = v.findViewById(R.id.action_cart);

                if (searchTarget == null || cartTarget == null || lookTarget == null) {
                    // targets not laid out yet, wait for the next layout pass
                }
                else {
                    showAppTour();
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });
    }




    /**
     * Each add*Fragment method works the same way. It replaces whatever its container holds with a
     * new fragment, and passes the heading, the items as a Serializable list and an activity class
     * name under activityNameForClickEvent. Because it uses replace, a second call swaps the
     * section instead of stacking another copy.
     */
    private void addTopBannerFragment(ArrayList<Banners> bannerItems, String fragmentHeading){
        // Instantiate a new fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        whatsHotLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentWhatsHot);
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString("headingFragment", fragmentHeading);
        args.putSerializable("topBannnerDetails",bannerItems);
        // Banner items name the category products screen, while the product sections below name
        // the product screen.
        args.putString("activityNameForClickEvent","com.jalberio.prestashopgenericapp.CategoryProductsActivity");
        fragment.setArguments(args);
        // Replace the fragment in its container.
        ft.replace(whatsHotLayout.getId(), fragment, "fragment");
        ft.commit();
    }


    /**
     * Featured items use FeaturedProductsFragment under the fproductDetails key. The three scroll
     * sections share ProductScrollFragment and the sproductDetails key.
     */
    private void addFeaturedProductsFragment(ArrayList<Products> productItems,String fragmentHeading){
        // Instantiate a new fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        featuredProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFeaturedProducts);
        FeaturedProductsFragment fragment2 = new FeaturedProductsFragment();
        Bundle args = new Bundle();
        args.putString("headingFragment", fragmentHeading);
        args.putSerializable("fproductDetails",productItems);
        args.putString("activityNameForClickEvent","com.jalberio.prestashopgenericapp.ProductActivity");
        fragment2.setArguments(args);
        ft.replace(featuredProductsLayout.getId(),fragment2,"fragment2");
        ft.commit();
    }


    /**
     * Differs from the special and new product methods only in its container and fragment tag.
     */
    private void addBestSellerFragment(ArrayList<Products> bestSellerItems,String fragmentHeading){
        // Instantiate a new fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        bestSellerLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentBestSeller);
        ProductScrollFragment fragment3 = new ProductScrollFragment();
        Bundle args = new Bundle();
        args.putString("headingFragment", fragmentHeading);
        args.putSerializable("sproductDetails",bestSellerItems);
        args.putString("activityNameForClickEvent","com.jalberio.prestashopgenericapp.ProductActivity");
        fragment3.setArguments(args);
        ft.replace(bestSellerLayout.getId(), fragment3,"fragment3");
        ft.commit();
    }




    /**
     * Same pattern as addBestSellerFragment, with its own container and the BSProductFragment tag.
     */
    private void addSpecialProductsFragment(ArrayList<Products> specialProductItems,String fragmentHeading){
        // Instantiate a new fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        specialProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSpecialProducts);
        ProductScrollFragment fragment7 = new ProductScrollFragment();
        Bundle args = new Bundle();
        args.putString("headingFragment", fragmentHeading);
        args.putSerializable("sproductDetails",specialProductItems);
        args.putString("activityNameForClickEvent","com.jalberio.prestashopgenericapp.ProductActivity");
        fragment7.setArguments(args);
        ft.replace(specialProductsLayout.getId(),fragment7,"BSProductFragment");
        ft.commit();
    }


    /**
     * Same pattern again, placed in the new-products container under the NewProductFragment tag.
     */
    private void addNewProductsFragment(ArrayList<Products> newProductItems,String fragmentHeading){
        // Instantiate a new fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        newProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentNewProducts);
        ProductScrollFragment fragment8 = new ProductScrollFragment();
        Bundle args = new Bundle();
        args.putString("headingFragment", fragmentHeading);
        args.putSerializable("sproductDetails",newProductItems);
        args.putString("activityNameForClickEvent","com.jalberio.prestashopgenericapp.ProductActivity");
        fragment8.setArguments(args);
        ft.replace(newProductsLayout.getId(),fragment8,"NewProductFragment");
        ft.commit();
    }


    /**
     * Adds one text slide for each map entry, loading its image from the entry's value. The key
     * serves only to keep entries apart. Slides are scaled to fit and report taps to this
     * activity.
     */
    private void setupSlider(HashMap<String,String> fileMaps) {
        slider = (SliderLayout) findViewById(R.id.slider);
        // Auto-cycling is stopped before any slides are added.
        slider.stopAutoCycle();

        for(String name : fileMaps.keySet()){
            ImageView image = new ImageView(MainActivity.this);

            com.daimajia.slider.library.SliderTypes.TextSliderView sliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(this);
            sliderView
                    .image(fileMaps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            slider.addSlider(sliderView);
        }

        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

        slider.setCustomAnimation(new DescriptionAnimation());
        // Each slide is shown for four seconds when the slider cycles.
        slider.setDuration(4000L);

        final Display screen = getWindowManager().getDefaultDisplay();
        final ViewGroup.LayoutParams params = slider.getLayoutParams();
        // The slider is half as tall as the screen is wide; a 1080-pixel-wide display gives 540
        // pixels, a 2:1 frame.
        params.height = (int) (screen.getWidth() / 2.0);
        slider.setLayoutParams(params);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the toolbar and header views. When the network is up it sends the home request;
     * without it, it hands off to the no-internet screen and leaves the drawer, nav lists and menu
     * actions unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        // The application context is the app's GlobalClass, which holds the session state read
        // throughout this screen.
        globalClass = (GlobalClass) context;

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.ic_action_menu);
        setSupportActionBar(toolBar);
        CommonHelper.applyButtonBackgroundResource(context, toolBar);

        CommonHelper.applyStatusBarPadding(toolBar,getWindow(),getResources());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);



        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    Bundle data = intent.getExtras();
                    String token = data.getString("token");


                } else if (intent.getAction().equals("pushNotification")) {

                }
            }
        };



        homeLabel = CommonHelper.getLocalizedString(context,R.string.app_text_home);
        shareLogLabel = CommonHelper.getLocalizedString(context,R.string.app_text_share_log);
        userNameText = (TextView)findViewById(R.id.textViewUserName);
        homeTitleText = (TextView)findViewById(R.id.textViewHomeTitle);
        CommonHelper.applyMediumFont(context,userNameText);

        profileImage = (ImageView)findViewById(R.id.imageViewProfileImage);
        drawerUpperSection = (LinearLayout) findViewById(R.id.linearLayoutDrawerUpperSection);
        emptyHomeLayout = (LinearLayout)findViewById(R.id.linearLayoutEmptyHomePage);
        specialProductsLayout =  (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSpecialProducts);
        newProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentNewProducts);

        homeTitleText.setText(CommonHelper.getLocalizedString(context,R.string.app_text_home));
        // Guests see the Login/Sign-up prompt at once; onStart sets the signed-in name.
        if(!globalClass.isLoggedIn()){
            userNameText.setText(CommonHelper.getLocalizedString(context,R.string.app_text_login_signup));
        }

        Bundle extras = getIntent().getExtras();
        // The order-placed status survives only in this field, to be acted on once the home reply
        // arrives.
        if(extras != null && extras.containsKey("orderPlaced")){
            orderPlacedStatus = extras.getString("orderPlaced");
        }

        if(!CommonHelper.isNetworkAvailable(context)){
            CommonHelper.openNoInternetActivity(MainActivity.this);
        }
        else {

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            scrollView = (ScrollView) findViewById(R.id.linearLayoutScrollView);
            // Content stays hidden behind the spinner until parseHomeResult picks between the
            // sections and the empty-home layout.
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            GlobalClass.initialize(context);
            // Starts with an empty label; onStart then sets it to Login or Logout.
            drawerHeader = new SelectionItem("", "", "show", R.drawable.ic_launcher);

            HashMap<String, String> params = new HashMap<>();

            // The request sends the signed-in e-mail, when there is one, with the stored cart
            // session data.
            if(globalClass.isLoggedIn()){
                params.put("email", CommonHelper.getUserEmail(context));
            }
            params.put("session_data", globalClass.getCartSessionData());
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setURL(AppConstants.routeGetHome)
                    .setActivity(this)
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage("MainActivity - OnCreate - Fetching Home Screen Data")
                    .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            handleInitialResponse(result);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A failed request leaves the toolbar actions disabled and hides both
                            // the content and the spinner, so the screen stays blank.
                            menuActionsEnabled = false;
                            scrollView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            VolleySingleton.getInstance(context).sendRequest(networkModel);

            // Hooks the app tour to the toolbar's layout while the home request is still in
            // flight.
            watchToolbarLayout(toolBar);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // inflate menu
        getMenuInflater().inflate(R.menu.main_toolbar, menu);
        // Kept so onStart and handleInitialResponse can tell whether a menu exists before they
        // invalidate it. Each invalidate runs this method again and recomputes the badges.
        this.menu = menu;
        // update toolbar badge number
        CommonHelper.updateMenuBadges(context, this.menu, this);
        return true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // drawerToggle is created only once the home payload has built the drawer. Until then the
        // toggle is skipped, and until menuActionsEnabled is set every menu action falls through to
        // the default handling.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        else {
            // Each action fires only once menuActionsEnabled is true. An item has a single id, so
            // at most one of these starts an activity.
            if (menuActionsEnabled && id == R.id.action_search) {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
            }
            if (menuActionsEnabled && id == R.id.action_wishlist) {
                Intent intent = new Intent(this, WishlistActivity.class);
                startActivity(intent);
            }
            if (menuActionsEnabled && id == R.id.action_cart) {
                Intent cart = new Intent(this, ShoppingBagActivity.class);
                startActivity(cart);
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored language every time the screen returns, then asks the server again
        // whether logging is on.
        CommonHelper.setAppLocale(getApplicationContext(),AppPreferences.getLanguageCode(getApplicationContext()));

        checkServerLogging();

    }

    @Override
    public void onStart(){
        // Runs after onCreate and on each return to the screen. It patches the drawer and header
        // for the current sign-in state instead of rebuilding them, and does nothing when offline.
        super.onStart();

        if(CommonHelper.isNetworkAvailable(context)) {

            if (globalClass.isVerified()) {
                // The flag is cleared before the restart so the new instance does not restart
                // again.
                globalClass.setVerified(false);
                CommonHelper.restartActivity(MainActivity.this);

            }

            // Inserts Account at position 1, right after Home, when a user who has signed in
            // returns to a drawer built while signed out. Checking the name at index 1 keeps it
            // from being added twice. navItems is null until the first home reply, so the first
            // onStart skips this.
            if (navItems != null && globalClass.isLoggedIn() && !navItems.get(1).getName().trim().equalsIgnoreCase(CommonHelper.getLocalizedString(context,R.string.app_text_account))){
                List<NavItem> newMenuChildren = new ArrayList<NavItem>();
                NavItem newMenuHeader = new NavItem();
                newMenuHeader.setId("");
                newMenuHeader.setName(CommonHelper.getLocalizedString(context,R.string.app_text_account));
                navItems.add(1,newMenuHeader);
                navChildren.put(CommonHelper.getLocalizedString(context,R.string.app_text_account),newMenuChildren);


            }


            // The adapter and menu exist only after the home reply and menu inflation, hence the
            // null checks.
            if (navAdapter != null) navAdapter.notifyDataSetChanged();
            if (menu != null) invalidateOptionsMenu();

            // Each signed-in source has its own branch. The header label becomes Logout whenever
            // the user is logged in, and the name falls back to the user's e-mail when no display
            // name is stored.
            if(globalClass.isLoggedIn() && globalClass.isGoogleLogin()) {
                if(drawerHeader != null) drawerHeader.setLabel(CommonHelper.getLocalizedString(context,R.string.app_text_logout));

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                if (googleApiClient == null) {
                    googleApiClient = new GoogleApiClient.Builder(this)
                            .enableAutoManage(this, this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();
                }
                // Silent sign-in refreshes the Google account details. When no result is cached,
                // the header below shows the values GlobalClass already holds, and the callback
                // updates them later.
                OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
                if (opr.isDone()) {
                    // Cached sign-in result is already available.
                    handleSignInResult(opr.get());
                } else {
                    // Wait for the silent sign-in to finish.
                    opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                        @Override
                        public void onResult(GoogleSignInResult signInResult) {
                            handleSignInResult(signInResult);
                        }
                    });
                }

                if(globalClass.isGoogleLogin()){
                    // Falls back to the e-mail when the Google display name is missing or blank.
                    if(globalClass.getGoogleDisplayName() != null && !globalClass.getGoogleDisplayName().trim().isEmpty()){
                        userNameText.setText(globalClass.getGoogleDisplayName());
                    }
                    else{
                        userNameText.setText(globalClass.getUserEmail());
                    }
                    // Loads the social photo into the profile view with rounded corners; the
                    // default profile picture shows while loading and when loading fails.
                    Picasso.with(context)
                            .load(globalClass.getSocialPhotoUrl())
                            .transform(new RoundedCornersTransform(10, 0))
                            .placeholder(R.drawable.default_profile)
                            .error(R.drawable.default_profile)
                            .fit()
                            .tag(context)
                            .into(profileImage);
                }
            }

            if(globalClass.isLoggedIn() && globalClass.isFacebookLogin()){
                // The Facebook SDK is initialized before any Facebook call in this branch.
                com.facebook.FacebookSdk.sdkInitialize(context);

                if(drawerHeader != null) drawerHeader.setLabel(CommonHelper.getLocalizedString(context,R.string.app_text_logout));
                if(globalClass.isFacebookLogin()) {
                    Profile.getCurrentProfile();
                    // A stored login image takes priority over the social photo URL. In that case
                    // a stored, non-blank user name replaces the e-mail as the header name.
                    if (AppPreferences.getLoginUserImageUri(context) != null && !AppPreferences.getLoginUserImageUri(context).trim().isEmpty()) {
                        Picasso.with(context)
                                .load(AppPreferences.getLoginUserImageUri(context).trim())
                                .transform(new RoundedCornersTransform(10, 0))
                                .placeholder(R.drawable.default_profile)
                                .error(R.drawable.default_profile)
                                .fit()
                                .tag(context)
                                .into(profileImage);

                        if (AppPreferences.getLoginUserName(context) != null && !AppPreferences.getLoginUserName(context).trim().isEmpty()) {
                            userNameText.setText(AppPreferences.getLoginUserName(context).trim());
                        } else {
                            userNameText.setText(globalClass.getUserEmail());
                        }
                    } else {
                        // Without a stored image, the header shows the e-mail and the social photo
                        // URL.
                        userNameText.setText(globalClass.getUserEmail());
                        Picasso.with(context)
                                .load(globalClass.getSocialPhotoUrl())
                                .transform(new RoundedCornersTransform(10, 0))
                                .placeholder(R.drawable.default_profile)
                                .error(R.drawable.default_profile)
                                .fit()
                                .tag(context)
                                .into(profileImage);
                    }
                }
            }
            else if(globalClass.isLoggedIn() && globalClass.isEmailLogin()){
                // In this branch the login/logout entry itself is rebuilt: a new Logout entry
                // replaces the old one in navItems, and its children are registered under the new
                // label.
                if(drawerHeader != null){

                    drawerHeader.setLabel(CommonHelper.getLocalizedString(context,R.string.app_text_logout));

                    if(navItems != null){
                        List<NavItem> newMenuChildren = new ArrayList<NavItem>();
                        NavItem newMenuHeader = new NavItem();
                        newMenuHeader.setId("");
                        // The replacement entry takes the Logout label just set on drawerHeader,
                        // so group taps route it to handleAccountAction.
                        newMenuHeader.setName(drawerHeader.getLabel());
                        // A share log item built into the drawer follows the login/logout item
                        if(navItems.get(navItems.size() - 1).getName().equals(shareLogLabel)){
                            // The login or logout entry is last. When the drawer has the share log
                            // entry it comes after it, so it sits second to last.
                            navItems.set(navItems.size() - 2,newMenuHeader);
                            // Example: for [Home, Account, Category, …, Login, Share log] the
                            // entry at size − 2 becomes Logout. Without the share log entry the
                            // last item is replaced.
                            navChildren.put(drawerHeader.getLabel(),newMenuChildren);
                        }
                        else{
                            navItems.set(navItems.size() - 1,newMenuHeader);
                            navChildren.put(drawerHeader.getLabel(),newMenuChildren);
                        }
                    }
                    if (navAdapter != null) navAdapter.notifyDataSetChanged();



                }
                // E-mail users always see their e-mail as the header name.
                userNameText.setText(globalClass.getUserEmail());
                // An empty image URL loads the bundled default picture instead of a remote image.
                if(!globalClass.getUserImageUrl().isEmpty()){
                    Picasso.with(context)
                            .load(globalClass.getUserImageUrl())
                            .transform(new RoundedCornersTransform(10, 0))
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.error)
                            .fit()
                            .tag(context)
                            .into(profileImage);

                }
                else{
                    Picasso.with(context)
                            .load(R.drawable.default_profile)
                            .transform(new RoundedCornersTransform(10,0))
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.error)
                            .fit()
                            .tag(context)
                            .into(profileImage);
                }

            }
            else if(!globalClass.isLoggedIn()){
                // Guests get the sign-up prompt and the bundled default picture, and the account
                // entry label reverts to Login.
                userNameText.setText(CommonHelper.getLocalizedString(context,R.string.app_text_login_signup));
                Picasso.with(context)
                        .load(R.drawable.default_profile)
                        .transform(new RoundedCornersTransform(10,0))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .fit()
                        .tag(context)
                        .into(profileImage);
                if(drawerHeader != null) drawerHeader.setLabel(CommonHelper.getLocalizedString(context,R.string.app_text_login));
            }
        }
    }

    /**
     * setupProfileClick and setupUserNameClick are wired in handleInitialResponse. Both check
     * sign-in state at tap time, so a tap opens the login screen only for guests.
     */
    private void setupProfileClick(){
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!globalClass.isLoggedIn()){
                    Intent account = new Intent(context, LoginSignupActivity.class);
                    startActivity(account);
                }
            }
        });
    }

    private void setupUserNameClick(){
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!globalClass.isLoggedIn()){
                    Intent account = new Intent(context, LoginSignupActivity.class);
                    startActivity(account);
                }
            }
        });
    }

    /**
     * The action is the tapped entry's label. Login opens the login screen. Logout runs the branch
     * for each active sign-in source and then calls resetUserSession at once in every logout case,
     * before a Google sign-out callback has fired.
     */
    private void handleAccountAction(String action){

        if (action.equalsIgnoreCase(CommonHelper.getLocalizedString(context,R.string.app_text_login))) {
            Intent intent = new Intent(context, LoginSignupActivity.class);
            startActivity(intent);
        }
         if(action.equalsIgnoreCase(CommonHelper.getLocalizedString(context,R.string.app_text_logout))) {
            if (globalClass.isLoggedIn() && globalClass.isGoogleLogin()) {
                // Google sign-out is asynchronous. Preferences and GlobalClass flags are cleared,
                // and the screen recreated, only when the result arrives.
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        AppPreferences.setLoggedIn(getApplicationContext(), false);
                        AppPreferences.setGoogleLoggedIn(getApplicationContext(), false);
                        globalClass.setGoogleDisplayName("");
                        globalClass.setSocialEmail("");
                        globalClass.setGoogleLogin(false);
                        globalClass.setLoggedIn(false);
                        Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
                        recreateActivity();
                    }
                });
            }
            // The Facebook and e-mail branches clear isLoggedIn straight away, so at most one of
            // them runs in a single call.
            if (globalClass.isLoggedIn() && globalClass.isFacebookLogin()) {
                LoginManager.getInstance().logOut();
                AppPreferences.setLoggedIn(getApplicationContext(), false);
                AppPreferences.setFacebookLoggedIn(getApplicationContext(), false);
                globalClass.setFacebookLogin(false);
                globalClass.setLoggedIn(false);
                recreateActivity();
                Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
            }
            if (globalClass.isLoggedIn() && globalClass.isEmailLogin()) {
                AppPreferences.setLoggedIn(getApplicationContext(), false);
                AppPreferences.setRegisteredUserLoggedIn(getApplicationContext(), false);
                globalClass.setEmailLogin(false);
                globalClass.setLoggedIn(false);
                recreateActivity();
                Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
            }

            CommonHelper.resetUserSession(context, globalClass, true);
        }
    }

    /**
     * Appends one Languages group whose children are the server's languages. Each child has its
     * ISO code as id and type "lang", which the child-tap listener uses to switch locale.
     */
    private void addLanguageItems(Lang_list[] langlist){
        List<NavItem> subChildren = new ArrayList<>();

        for(Lang_list lang: langlist){
            NavItem child = new NavItem();
            child.setId(lang.getIso_code());
            child.setName(lang.getName());
            child.setType("lang");
            subChildren.add(child);
        }
        NavItem parent = new NavItem();
        parent.setId("");
        parent.setName(CommonHelper.getLocalizedString(context, R.string.app_text_languages));
        parent.setType("lang");
        navItems.add(parent);
        navChildren.put(CommonHelper.getLocalizedString(context,R.string.app_text_languages), subChildren);
    }

    /**
     * Runs after loadNavDrawerCategories, so the contact, CMS and language groups follow the
     * categories, and it finishes by calling setupNavDrawer. An exception anywhere here, such as a
     * missing languages block, skips that call, leaving the drawer unbound and drawerToggle null.
     */
    private void addCmsNavItems(Home homeItem){

        try {
            // The Contact entry exists only when the home reply flagged it; its link is read by
            // the group-tap listener.
            if(contactAvailable.equalsIgnoreCase("1")){
                addNavSection(CommonHelper.getLocalizedString(context, R.string.app_text_contact));
            }
            Cms_links[] cmsLinksArray = homeItem.getCms_links();
            boolean hasCMS = (cmsLinksArray != null && cmsLinksArray.length > 0);
            if (hasCMS) {
                for (Cms_links links : cmsLinksArray) {
                    NavItem parent = new NavItem();
                    // Each CMS link becomes a childless group whose id holds the page link and
                    // whose type is "cms".
                    parent.setId(links.getLink());
                    parent.setName(links.getName());
                    parent.setType("cms");
                    navItems.add(parent);

                    List<NavItem> leaf = new ArrayList<>();
                    navChildren.put(links.getName(), leaf);
                }
            }

            // With a non-empty language list, the server default seeds the stored language only
            // when none is stored yet, so a user's choice is kept. With an empty list, the default
            // always overwrites the stored code.
            if(homeItem.getLanguages().getLang_list().length > 0){
                if(!homeItem.getLanguages().getDefault_lang().isEmpty() && (AppPreferences.getLanguageCode(context) == null || AppPreferences.getLanguageCode(context).isEmpty())) {
                    AppPreferences.setLanguageCode(context,homeItem.getLanguages().getDefault_lang().trim().toString());
                }
                addLanguageItems(homeItem.getLanguages().getLang_list());
            }
            else{
                AppPreferences.setLanguageCode(context,homeItem.getLanguages().getDefault_lang().trim().toString());
            }
            setupNavDrawer(drawerHeaders);

        }
        catch(Exception ex){
            Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "MainActivity", "parseNavDrawerCMS_Result", ex.getMessage());
        }
    }

    /**
     * Each of the five blocks copies one payload array into a list and adds its fragment only when
     * the array had at least one item, counting it in loadedSectionCount. The blocks share one
     * try, so an exception in one block, such as a missing section object, skips it and every
     * later block. Fragments added earlier stay in place and counted.
     */
    private void addHomeSections(Home  homeItem){
        ArrayList<Banners> bannersTopList = new ArrayList<>();
        ArrayList<Products> featuredProductList = new ArrayList<>();
        ArrayList<Products> bestSellingProductList = new ArrayList<>();
        ArrayList<Products> specialProductList = new ArrayList<>();
        ArrayList<Products> newProductList = new ArrayList<>();

        try {
            //---------------------------Top  Banner/Fragment---------------------//
            String fragment1Heading = "";
            int banner1Count = 0;
            fragment1Heading = homeItem.getTopbanner().getTitle();
            Banners[] TopInfo = homeItem.getTopbanner().getBanners();
            for (Banners tb : TopInfo) {
                bannersTopList.add((tb));
                banner1Count++;
            }
            if (banner1Count > 0) {

                addTopBannerFragment(bannersTopList, fragment1Heading);
                loadedSectionCount++;
            }


            //---------------------------Featured Products/Fragment---------------------//
            String fragment2Heading = "";
            int productsCount = 0;
            fragment2Heading = homeItem.getFproducts().getTitle();
            Products[] productsInfo = homeItem.getFproducts().getProducts();
            for (Products fp : productsInfo) {
                featuredProductList.add((fp));
                productsCount++;
            }
            if (productsCount > 0) {

                addFeaturedProductsFragment(featuredProductList, fragment2Heading);
                loadedSectionCount++;
            }

            //---------------------------Special Products/Fragment---------------------//
            String fragment3Heading = "";
            int bestSellerProductsCount = 0;
            // The sproducts array fills the best-seller container through addBestSellerFragment.
            fragment3Heading = homeItem.getSproducts().getTitle();
            Products[] bestSellosproductsInfo = homeItem.getSproducts().getProducts();
            for (Products sp : bestSellosproductsInfo) {
                bestSellingProductList.add((sp));
                bestSellerProductsCount++;
            }
            if (bestSellerProductsCount > 0) {
                addBestSellerFragment(bestSellingProductList, fragment3Heading);
                loadedSectionCount++;
            }

            //---------------------------Best Sellers Products/Fragment---------------------//
            String fragment4Heading = "";
            int specialProductsCount = 0;
            // The bsproducts array fills the special-products container through
            // addSpecialProductsFragment.
            fragment4Heading = homeItem.getBsproducts().getTitle();
            Products[] specialproductsInfo = homeItem.getBsproducts().getProducts();
            for (Products sp : specialproductsInfo) {
                specialProductList.add((sp));
                specialProductsCount++;
            }
            if (specialProductsCount > 0) {
                addSpecialProductsFragment(specialProductList, fragment4Heading);
                loadedSectionCount++;
            }


            //---------------------------New Products/Fragment---------------------//
            String fragment5Heading = "";
            int newProductsCount = 0;
            fragment5Heading = homeItem.getNewproducts().getTitle();
            Products[] newproductsInfo = homeItem.getNewproducts().getProducts();
            for (Products np : newproductsInfo) {
                newProductList.add((np));
                newProductsCount++;
            }
            if (newProductsCount > 0) {
                addNewProductsFragment(newProductList, fragment5Heading);
                loadedSectionCount++;
            }
        }
        catch(Exception ex){
            Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "MainActivity", "parseFragmentResults", ex.getMessage());
        }
    }

    /**
     * On success, copies the e-mail, display name and, when present, photo URL into GlobalClass. A
     * failed result leaves the held values untouched, and an account with no photo keeps the
     * earlier URL.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();


            globalClass.setSocialEmail(acct.getEmail());
            globalClass.setGoogleDisplayName(acct.getDisplayName());
            if (acct.getPhotoUrl() != null) {
                globalClass.setSocialPhotoUrl(acct.getPhotoUrl().toString());
            }

        }
    }


    // Navigation drawer entry: id, label and type
    public class NavItem {
        /**
         * Meaning depends on type: a category id, a CMS page link, a language ISO code, or empty
         * for plain sections and the All entry.
         */
        private String id;
        private String name;
        /**
         * "category", "cms" or "lang"; empty for plain sections; null for category children and
         * the All entry.
         */
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Asks the server whether logging is on and stores the answer. Request errors are ignored and
     * leave the stored setting as it was.
     */
    private void checkServerLogging(){


        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setURL(AppConstants.routeCheckLogStatus)
                .setMessage("MainActivity.java - checkLoggingStatusOnServer() - Check if logging is enabled on server ")
                .setHeaderParams(null)
                .setParams(null)
                .setVolleyCallback(new  VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Only "1" (ignoring case) enables logging and any other value disables
                        // it. A reply without log_status throws, shows the error toast and leaves
                        // the setting unchanged.
                        String logEnabled = "0";

                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            logEnabled = jsonObj.getString("log_status");

                            if(logEnabled.equalsIgnoreCase("1")){
                                AppPreferences.setLoggingEnabled(getApplicationContext(),true);
                            }
                            else{
                                AppPreferences.setLoggingEnabled(getApplicationContext(),false);
                            }
                        }
                        catch(Exception ex){
                            Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "MainActivity", "checkLoggingStatusOnServer()", ex.getMessage());
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });

        VolleySingleton.getInstance(context).sendRequest(networkModel);


    }

    /**
     * Order matters here. loadNavDrawerCategories replaces and fills the lists, addCmsNavItems
     * appends to them and binds the drawer, addHomeSections adds the fragments, and the share log
     * entry is appended last. The visibility switch at the end runs only when nothing before it
     * threw; otherwise content and spinner are both hidden.
     */
    private void parseHomeResult(String result){
        try{
            //Slider Start
            HashMap<String, String> file_maps = new HashMap<String, String>();

            JSONObject jsonObj = new JSONObject(result);

                try{
                    Gson gson = new Gson();
                    Home homeItem = gson.fromJson(jsonObj.toString(), Home.class);

                    //Slider start
                    Slides[] sliderItems = homeItem.getTopslider().getSlides();
                    // The slider is counted as one loaded section when it has any slides.
                    int sliderCount = 0;
                    for (Slides s : sliderItems) {
                        // Slides are keyed by title, so slides sharing a title keep only the last
                        // image, while sliderCount still counts each. Three slides, two of them
                        // with the same title, give two slides and a count of three.
                        file_maps.put(s.getTitle(), s.getSrc());
                        sliderCount++;
                    }
                    //<--------------------------TOP SLIDER IMAGE--------------------------->//
                    if (sliderCount > 0) {

                        setupSlider(file_maps);
                        loadedSectionCount++;
                    }

                    //<-----------------------------CMS LINK information-------------------------->//

                    if (homeItem.getContact_us_available() != null) {
                        // The contact link is read only when the availability flag is present in
                        // the reply.
                        contactAvailable = homeItem.getContact_us_available().trim();
                        contactLink = homeItem.getContact_us_link().trim();
                    }
                    loadNavDrawerCategories(homeItem);
                    addCmsNavItems(homeItem);

                    addHomeSections(homeItem);

                    //---------------------------Share log item when logging is enabled---------------------//
                    if(AppPreferences.isLoggingEnabled(getApplicationContext())){
                        // Reads whichever logging setting is stored at this moment. The check sent
                        // from onResume may not have answered yet, so an earlier answer can decide
                        // it.
                        addNavSection(shareLogLabel);
                    }

                    //---------------------------SAVE WISHLIST ACTIVE STATUS IN PREFERENCE---------------------//
                    if(homeItem.getWishlist_active() != null && !(homeItem.getWishlist_active().trim().isEmpty())) {
                        // The wishlist switch defaults to "0" when the reply has no value.
                        // handleInitialResponse refreshes the menu after this so the toolbar
                        // reflects it.
                        AppPreferences.setWishlistActiveStatus(context,homeItem.getWishlist_active().trim());
                    }
                    else{
                        AppPreferences.setWishlistActiveStatus(context,"0");
                    }


                    if(loadedSectionCount == 0){
                        // With no slider and no non-empty section, the empty-home layout replaces
                        // the scroll view.
                        emptyHomeLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                    else{
                        emptyHomeLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }

                    progressBar.setVisibility(View.GONE);

                }
                catch(Exception ex){
                    Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "MainActivity", "parseResult", ex.getMessage());

                    scrollView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                }

        }
        catch(JSONException ex){
            Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "MainActivity", "parseResult", ex.getMessage());

            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        }


    }

    /**
     * Offers log.txt from the app's external files directory through a send chooser, as a file Uri
     * attachment, with the device's Android ID in the subject.
     */
    public void shareLogFile(){

        String fileLocation = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        String fileName = "log.txt";
        File file = new File(fileLocation, fileName);
        Uri logPath = Uri.fromFile(file);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // set the type to 'email'
        emailIntent.setType("text/plain");
        String userEmail = "support@mail.example";
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{userEmail});
        // the attachment
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, logPath);
        // the mail subject
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Storefront PrestaShop Log File -" + CommonHelper.getAndroidId(getApplicationContext()));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Finishes this instance and starts a new one with the same intent, so onCreate runs again and
     * refetches the home data for the new sign-in state.
     */
    private void recreateActivity() {
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onSliderClick(BaseSliderView sliderView) { }

    /**
     * Needed because onStart registers this activity as the failure listener in enableAutoManage;
     * failures are not acted on.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) { }

    /**
     * Builds a showcase sequence under the main screen's name and adds only the targets that were
     * found, in the order look, search, cart. The last step's button reads Okay instead of Next.
     */
    private void showAppTour(){

        uk.co.deanwild.materialshowcaseview.ShowcaseConfig config = new uk.co.deanwild.materialshowcaseview.ShowcaseConfig();
        config.setDelay(AppConstants.showcaseDelay);
        uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence sequence = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence(this, AppConstants.mainActivityScreenName);
        sequence.setConfig(config);

        if(lookTarget != null)
            sequence.addSequenceItem(lookTarget, CommonHelper.getLocalizedString(context,R.string.app_text_msg_product_look),CommonHelper.getLocalizedString(context,R.string.app_text_text_next));
        if(searchTarget != null)
            sequence.addSequenceItem(searchTarget, CommonHelper.getLocalizedString(context,R.string.app_text_msg_search_product),CommonHelper.getLocalizedString(context,R.string.app_text_text_next));

        if(cartTarget != null)
            sequence.addSequenceItem(cartTarget, CommonHelper.getLocalizedString(context,R.string.app_text_msg_view_cart),CommonHelper.getLocalizedString(context,R.string.app_text_text_okay));
        sequence.start();
    }

    /**
     * Closes any open dialog first, so repeated calls such as the second language fetch never
     * stack dialogs. The dialog shows indeterminate progress and stays open when the user taps
     * outside it.
     */
    public void showLoadingDialog(){
        dismissLoadingDialog();

        loadingDialog = new MaterialDialog.Builder(MainActivity.this)
                .title(CommonHelper.getLocalizedString(context,R.string.app_text_wait))
                .content(CommonHelper.getLocalizedString(context,R.string.app_text_loading))
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .build();


        loadingDialog.show();
    }

    /**
     * Appends a plain group with an empty id and type and an empty child list, which makes it a
     * leaf the group-tap listener handles by label. A second call with the same label adds another
     * entry, but both then share the child list stored last.
     */
    public void addNavSection(String section){
        List<NavItem> newSection = new ArrayList<NavItem>();
        NavItem newMenuHeader = new NavItem();
        newMenuHeader.setId("");
        newMenuHeader.setName(section);
        newMenuHeader.setType("");
        navItems.add(newMenuHeader);
        navChildren.put(section,newSection);
    }

    public void dismissLoadingDialog(){
        // Does nothing when no dialog was built or the last one is already closed.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs in two passes. With handleLangRecord true it asks for per-language timestamp records
     * and compares the chosen one with the timestamp stored under its ISO code. When that language
     * was never synced or has changed on the server, it calls itself with false, which requests
     * all app texts and stores them. Every successful path ends by dismissing the dialog and
     * restarting the activity.
     */
    private void fetchLanguageDetails(String apiURL, final String selectedLocale, final boolean handleLangRecord){
        HashMap<String, String> params = new HashMap<>();
        if(handleLangRecord) {
            // The flag picks the reply: timestamp records in the first pass, every app text in the
            // second.
            params.put("get_lang_timestamp_record", "true");
        }
        else{
            params.put("all_app_texts", "true");
        }



        // The dialog stays up until a reply branch or the error handler closes it.
        showLoadingDialog();

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetTranslations)
                .setMessage("MainActivity.java - setLanaguageDetails - Fetch language details/Check Timestamp")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // A non-empty install_module value skips the translation handling;
                            // the path built from it is not used.
                            String openURLString = jsonObj.getString("install_module");


                            if(!openURLString.toString().trim().isEmpty()){
                                CommonHelper.buildPrefixedPath(MainActivity.this,openURLString.toString().trim());
                            }
                            else{
                                Main_Language parsedLanguageData = new Gson().fromJson(result.toString(), Main_Language.class);
                                // A reply that carries texts is the second pass. The texts replace
                                // the stored rows for their languages, and the activity restarts
                                // so the new texts are used.
                                if( parsedLanguageData.getTranslated_texts().length > 0){
                                    // Existing rows of each ISO code in the reply are deleted
                                    // once before the insert, so texts are replaced, not
                                    // duplicated.
                                    Set<String> isoCodes = new HashSet<>();
                                    for (Translated_texts text : parsedLanguageData.getTranslated_texts()) {
                                        if (isoCodes.add(text.getIso_code())) {
                                            LanguageStore.deleteByIsoCode(context, text.getIso_code());
                                        }
                                    }

                                    LanguageStore.insertTranslations(context,parsedLanguageData.getTranslated_texts());
                                    // Saves the timestamp from the first pass under the chosen
                                    // locale, so the next check finds these texts current.
                                    AppPreferences.saveString(getApplicationContext(), selectedLocale, fetchedTimeStamp);

                                    dismissLoadingDialog();
                                    // refresh layout with the new texts
                                    CommonHelper.restartActivity(MainActivity.this);
                                }
                                else{
                                    // A reply without texts is the first pass; each timestamp
                                    // record is parsed into a Languages_Record.
                                    String languages_records = jsonObj.getString("languages_record");
                                    JSONArray jArray;
                                    jArray = new JSONArray(languages_records);
                                    List<Languages_Record> languagesRecord = new ArrayList<>();

                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject bulk = jArray.getJSONObject(i);
                                        Languages_Record language = new Gson().fromJson(bulk.toString(), Languages_Record.class);
                                        languagesRecord.add(language);

                                    }

                                    boolean languageFound = false;
                                    if(languagesRecord.size() > 0) {
                                        for (int x = 0; x < languagesRecord.size(); x++) {
                                            String iso_code = languagesRecord.get(x).getIso_code();
                                            String timestamp = languagesRecord.get(x).getTimestamp();
                                            // Only the record whose ISO code matches the chosen
                                            // locale, ignoring case, is acted on.
                                            if(selectedLocale != null && !selectedLocale.isEmpty()  && selectedLocale.equalsIgnoreCase(iso_code)) {
                                                languageFound = true;
                                                // An empty stored value means this language was
                                                // never synced. The full texts are fetched, and the
                                                // timestamp is saved once they are stored.
                                                if (AppPreferences.getStringByKey(getApplicationContext(), iso_code).isEmpty())
                                                {
                                                    // The server timestamp is held in the field until
                                                    // the second pass has stored the texts.
                                                    fetchedTimeStamp = timestamp;
                                                    String viewStoreURL = AppPreferences.getViewStoreUrl(getApplicationContext());
                                                    fetchLanguageDetails(viewStoreURL, selectedLocale,false);
                                                }
                                                else
                                                {
                                                    // Check the stored timestamp and sync when the texts changed
                                                    int currentStoredTimestamp = Integer.parseInt(AppPreferences.getStringByKey(getApplicationContext(), iso_code));
                                                    int lastModifiedTimestamp = Integer.parseInt(timestamp);
                                                    // A stored 1500 against a server 1600 triggers a
                                                    // refetch, while equal values just restart. A value
                                                    // that is not a number throws and lands in the catch
                                                    // below.
                                                    if (currentStoredTimestamp < lastModifiedTimestamp) {
                                                        fetchedTimeStamp = timestamp;
                                                        // Fetch languages
                                                        String viewStoreURL = AppPreferences.getViewStoreUrl(getApplicationContext());
                                                        fetchLanguageDetails(viewStoreURL, selectedLocale,false);
                                                    }
                                                    else{
                                                        dismissLoadingDialog();
                                                        // refresh layout with the new texts
                                                        CommonHelper.restartActivity(MainActivity.this);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // No record of the chosen language: no texts to fetch
                                    if (!languageFound) {
                                        // The new locale stays stored, and the restart applies it
                                        // with whatever texts are already held.
                                        dismissLoadingDialog();
                                        CommonHelper.restartActivity(MainActivity.this);
                                    }
                                }
                            }

                        }
                        catch (Exception ex){
                            // Any failure, including a missing install_module key, closes the
                            // dialog and shows the error toast without restarting.
                            dismissLoadingDialog();
                            Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "ProductActivity", "onCreate", ex.getMessage());
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error only closes the dialog; the new language code stays
                        // stored and applied.
                        dismissLoadingDialog();
                    }
                });
        VolleySingleton.getInstance(context).sendRequest(networkModel);
    }

    /**
     * Resets the static filter, sort, search and category fields that CategoryProductsActivity
     * shares across instances. Sorting falls back to the first entry of sortValues with an empty
     * label.
     */
    private void clearCategoryFilters(){
        // Reset category filters
        CategoryProductsActivity.filterText = "";
        // The filters held in GlobalClass are dropped as well.
        globalClass.setLocalFilters(null);
        CategoryProductsActivity.selectedSortValue = CategoryProductsActivity.sortValues[0];
        CategoryProductsActivity.selectedSortLabel = "";
        CategoryProductsActivity.searchText = "";
        CategoryProductsActivity.categoryID = "";
    }

    /**
     * Shown once per instance from handleInitialResponse, when the screen was opened after a
     * successful order.
     */
    private void showOrderPlacedDialog(){
        new MaterialDialog.Builder(this)
                .title(CommonHelper.getLocalizedString(context,R.string.app_text_congratulations))
                .titleColorRes(R.color.white)
                .content(CommonHelper.getLocalizedString(context,R.string.app_text_msg_order_placed_email))
                .contentColorRes(R.color.white)
                .backgroundColor(ContextCompat.getColor(context, R.color.light_green))
                .positiveText(CommonHelper.getLocalizedString(context,R.string.app_text_text_okay))
                .positiveColorRes(R.color.white).show();
    }

    /**
     * Starts fresh lists, dropping any earlier entries. The order is Home, then Account for
     * signed-in users, then a Category header followed by one group for each top category.
     */
    private void loadNavDrawerCategories(Home homeItem){
        navItems = new ArrayList<>();
        navChildren = new HashMap<String, List<NavItem>>();


        try {
            //<--------------HomeLabel------------->//
            addNavSection(homeLabel);
            //<-------------Account-------------->//
            if(globalClass.isLoggedIn()){
                // Signed-in users get an Account leaf, which the group-tap listener opens as order
                // history.
                addNavSection(CommonHelper.getLocalizedString(context,R.string.app_text_account));
            }
            else{
                navChildren.remove(CommonHelper.getLocalizedString(context,R.string.app_text_account));
            }
            //----------------------------- Product Category ------------------------//
            Menu_Categories[] categoryList = homeItem.getMenu_Categories();
            boolean hasCategories = (categoryList != null && categoryList.length > 0);
            if (hasCategories) {
                // The Category label is added as a childless header entry; the tap listener leaves
                // the drawer open for it.
                addNavSection(CommonHelper.getLocalizedString(context,R.string.app_text_category));
                for (Menu_Categories c : categoryList) {

                    NavItem parent = new NavItem();
                    parent.setId(c.getId());
                    parent.setName(c.getName());
                    // Top categories carry their own id and type "category", so a childless one
                    // opens its products when tapped.
                    parent.setType("category");
                    navItems.add(parent);


                    List<NavItem> subCategories = new ArrayList<>();
                    int subCategoryCount = 0;

                    if (c.getSecond_children() != null) {
                        Second_children[] sb = c.getSecond_children();
                        for (Second_children u : sb) {
                            // A category with subcategories gets an All entry first: subcategories
                            // Shirts and Pants become All, Shirts, Pants. A category without any
                            // gets an empty list and acts as a leaf.
                            if(subCategoryCount == 0){
                                NavItem subListFirstSection = new NavItem();
                                subListFirstSection.setId("");
                                subListFirstSection.setName(CommonHelper.getLocalizedString(context,R.string.app_text_all));
                                subCategories.add(subListFirstSection);
                            }
                            NavItem child = new NavItem();
                            child.setId(u.getId());
                            child.setName(u.getName());
                            subCategories.add(child);
                            subCategoryCount++;
                        }
                    }
                    // Children are keyed by category name. If two top categories share a name, the
                    // later list replaces the earlier under that key.
                    navChildren.put(c.getName(), subCategories);
                }
            }

        }
        catch(Exception ex){
            Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "MainActivity", "parseNavDrawerResult", ex.getMessage());
        }
    }

    /**
     * Entry point for the home response. menuActionsEnabled is set only after a valid payload with an
     * empty install_module value.
     */
    public void handleInitialResponse(String result){



        try {

            JSONObject jsonObj = new JSONObject(result);
            // getString throws when the key is absent, so a reply without install_module goes
            // straight to the catch, where only the toast and log run.
            String openURLString = jsonObj.getString("install_module");


            // A non-empty value hands the path to buildPrefixedPath and skips all home setup,
            // leaving menu actions disabled.
            if(!openURLString.toString().trim().isEmpty()){
                CommonHelper.buildPrefixedPath(MainActivity.this,openURLString.toString().trim());
            }
            else {
                menuActionsEnabled = true;

                // The order-placed dialog appears only after a valid reply, and clearing the
                // status keeps it from showing again in this instance.
                if (orderPlacedStatus.equalsIgnoreCase("success")) {
                    showOrderPlacedDialog();
                    orderPlacedStatus = "";
                }

                // A cart_id in the reply starts a new cart session. The id is stored in both
                // GlobalClass and preferences, and the cart count, saved cart items and wishlist
                // ids are all reset to empty.
                if (jsonObj.has("cart_id")) {
                    String sessionId = jsonObj.getString("cart_id");
                    globalClass.setCartSessionData(sessionId);
                    AppPreferences.setCartSessionData(context, sessionId);

                    // Reset cart state for the new cart session
                    globalClass.setCartCount(0);
                    globalClass.setWishlistProductIds(new ArrayList<String>());
                    AppPreferences.saveCartItemsList(context, new ArrayList());
                    AppPreferences.setCartItemCount(context, 0);
                }

                // Each home load clears the chosen shipping method and both guest flags.
                globalClass.setShippingMethodCode("");
                globalClass.setGuestUser(false);
                AppPreferences.setGuestLoggedIn(context, false);

                // Guests never keep an e-mail from an earlier session.
                if(!globalClass.isLoggedIn()) globalClass.setUserEmail("");

                parseHomeResult(jsonObj.toString());
                // The menu was built before this reply stored the wishlist switch and cart count
                if (menu != null) invalidateOptionsMenu();

                // Header taps are wired only after a valid reply, so they do nothing while the
                // home page loads.
                setupProfileClick();

                setupUserNameClick();

            }
        }
        catch (Exception ex){
            Toast.makeText(context, CommonHelper.getLocalizedString(context,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            CommonHelper.logActivityError(context, CommonHelper.getUserEmail(context), "MainActivity", "onCreate", ex.getMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Looked up again here because focus can change before setupNavDrawer has stored the list.
        navList  = (ExpandableListView)findViewById(R.id.navList);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Moves the group indicator to the right edge, spanning from 70dp left of the list's
            // right edge to its width. For a 720-pixel list at the left edge with density 2, 70dp
            // is 140 pixels, so the indicator starts at 580. Older releases lack the relative
            // variant, hence the version check.
            navList.setIndicatorBounds(navList.getRight()-CommonHelper.dpToPx(70,context), navList.getWidth());
        }else {
            navList.setIndicatorBoundsRelative(navList.getRight()-CommonHelper.dpToPx(70,context), navList.getWidth());

        }

    }
}
