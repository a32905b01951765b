/*
 * Shows a two-tab pager for login and signup. Each fragment is told, through its argument bundle,
 * which activity to open after success and which product id to carry for the wishlist. Both values
 * start as the main activity and an empty string, and onCreate overrides them from the launching
 * intent's extras before creating the adapter. As in the tab setup elsewhere, updateTabColors must
 * run after the strip is bound, because it assigns the tabContainer field that the page-change
 * listener reads to recolour titles.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.fragments.LoginFragment;
import com.jalberio.prestashopgenericapp.fragments.SignupFragment;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class LoginSignupActivity extends FragmentActivity  {
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private PagerSlidingTabStrip tabStrip;
    private final Handler uiHandler = new Handler();
    private Drawable tabBackground = null;
    private int inactiveTextColor = -10066330;
    private LoginSignupPagerAdapter pagerAdapter;
    /**
     * Fully qualified class name passed to both fragments as the activity to open after success.
     * It is replaced only when the intent carries the success-activity extra.
     */
    private String loginTargetActivity = "com.jalberio.prestashopgenericapp.MainActivity";
    /**
     * Product id forwarded to the fragments under "addProductToWishlist". It stays empty unless
     * the intent carries the product-id extra.
     */
    private String productToWishlist = "";


    /**
     * Must be called after tabStrip.setViewPager, because the strip's first child holds one
     * TextView per tab only once it is bound. Tab 0 is painted white and the rest with the theme's
     * inactive colour.
     */
    public void updateTabColors() {
        tabContainer = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < tabContainer.getChildCount(); i++) {

            TextView v = (TextView) tabContainer.getChildAt(i);

            if (i == 0) {
                v.setTextColor(Color.WHITE);
            } else {
                if (AppPreferences.getThemeColor(getApplicationContext())
                        != null && AppPreferences.getThemeColor(getApplicationContext())
                        .toString().equalsIgnoreCase(AppConstants.blackThemeColor)) {
                    v.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color
                            .dark_gary));
                } else {
                    v.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color
                            .module_title_text));
                }
            }
        }
    }

    public void setupTabStrip() {
        // Stretches the tabs to share the strip's full width.
        tabStrip.setShouldExpand(true);
        int tabStripColor = getResources()
                .getColor(R.color.actionBarBackgroundColor);
        // Indicator height is 10 raw pixels. The strip has no padding, unlike the 5 px sides in
        // the plain login screen.
        tabStrip.setIndicatorHeight(10);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
        tabStrip.setPadding(0, 0, 0, 0);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Depends on tabContainer already being set by updateTabColors. The selected
                // position becomes white, and every other tab gets dark_gary under the black theme
                // or module_title_text otherwise.
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    TextView textView = (TextView) tabContainer.getChildAt(i);
                    if (i == position) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        if (AppPreferences.getThemeColor(getApplicationContext())
                                != null && AppPreferences.getThemeColor(getApplicationContext())
                                .toString().equalsIgnoreCase(AppConstants.blackThemeColor)) {
                            textView.setTextColor(ContextCompat.getColor(getApplicationContext
                                    (), R.color.dark_gary));
                        } else {
                            textView.setTextColor(ContextCompat.getColor(getApplicationContext
                                    (), R.color.module_title_text));
                        }
                    }
                }
            }
        });
    }

    /**
     * Same showcase sequence as the plain login screen, keyed by the same screen name. Here the
     * tip and button texts are fixed English strings rather than localized resources.
     */
    public void showTutorial() {
        uk.co.deanwild.materialshowcaseview.ShowcaseConfig config = new uk.co.deanwild.materialshowcaseview.ShowcaseConfig();
        config.setDelay(AppConstants.showcaseDelay);
        final MaterialShowcaseSequence showcaseBuilder = new MaterialShowcaseSequence(
                this,
                AppConstants.loginActivityScreenName);

        showcaseBuilder.setConfig(config);

        LoginFragment fragment = new LoginFragment();
        if (fragment != null) {
            if (fragment.forgotPasswordText != null) {
                showcaseBuilder.addSequenceItem(fragment.forgotPasswordText,
                        "You can reset your password by clicking 'Forget Password'!", "Next");
            }
            if (fragment.loginButton != null) {
                showcaseBuilder.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                        .setTarget(fragment.loginButton)
                        .setDismissText("Next")
                        .setContentText("You can login into the store from here!")
                        .withRectangleShape(true)
                        .build());
            }
            if (fragment.facebookLoginLayout != null) {

                showcaseBuilder.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                        .setTarget(fragment.facebookLoginLayout)
                        .setDismissText("Next")
                        .setContentText("You can also login into the store from your Facebook account!")
                        .withRectangleShape(true)
                        .build());
            }

            if (fragment.googleLoginLayout != null) {
                showcaseBuilder.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                        .setTarget(fragment.googleLoginLayout)
                        .setDismissText("Okay")
                        .setContentText("You can also login into the store from your Google account!")
                        .withRectangleShape(true)
                        .build());
            }
        }
        showcaseBuilder.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        getActionBar().hide();
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitle(actionBar, this);
        CommonHelper.applyActionBarColor(getApplicationContext(), actionBar);
        // Extras must be applied before the adapter is built, because getItem reads the two fields
        // when it creates each fragment.
        Bundle loginActivityExtras = getIntent().getExtras();
        if (loginActivityExtras != null) {
            // The default is kept when the key is absent. When the key is present, its value
            // replaces the default even if that value is null.
            if (loginActivityExtras.containsKey(AppConstants.extraLoginSuccessActivityName)) {
                loginTargetActivity = loginActivityExtras
                        .getString(AppConstants.extraLoginSuccessActivityName);
            }
            if (loginActivityExtras.containsKey(AppConstants.extraProductId)) {
                productToWishlist =
                        loginActivityExtras.getString(AppConstants.extraProductId);
            }
        }
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        CommonHelper.applyButtonBackgroundResource(getApplicationContext(), tabStrip);
        // The adapter is kept in a field. getSupportFragmentManager ties the fragments to this
        // activity.
        pagerAdapter = new LoginSignupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // The listener is set first. setViewPager then creates the tabs that updateTabColors
        // colours and stores in tabContainer.
        setupTabStrip();
        tabStrip.setViewPager(viewPager);
        updateTabColors();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Returns true without adding items, so the options menu stays empty.
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item finishes this activity. Anything else goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner, non-static class: it reads the activity's loginTargetActivity and productToWishlist
     * fields when each page is created.
     */
    public class LoginSignupPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {CommonHelper.getLocalizedString(getApplicationContext(), R
                .string.app_text_login),
                CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_signup)};

        public LoginSignupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 gives a login fragment and position 1 a signup fragment. Each bundle
            // carries the success activity, the product id and the mode string.
            switch (position) {
                case 0:
                    fragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("activityNameForSuccessfulLogin",
                            loginTargetActivity);
                    // Passed even when empty, so the key is always present in the bundle.
                    bundle.putString("addProductToWishlist", productToWishlist);
                    bundle.putString("usedAsLoginOrSignUp",
                            "Login");
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    fragment = new SignupFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("activityNameForSuccessfulLogin",
                            loginTargetActivity);
                    bundle1.putString("addProductToWishlist", productToWishlist);
                    bundle1.putString("usedAsLoginOrSignUp",
                            "Signup");
                    fragment.setArguments(bundle1);
                    break;
                // With getCount fixed at 2, only a position outside 0 and 1 lands here. It builds
                // the same arguments as position 0.
                default:
                    fragment = new LoginFragment();
                    Bundle defaultBundle = new Bundle();
                    defaultBundle.putString("activityNameForSuccessfulLogin",
                            loginTargetActivity);
                    defaultBundle.putString("addProductToWishlist",
                            productToWishlist);
                    defaultBundle.putString("usedAsLoginOrSignUp",
                            "Login");
                    fragment.setArguments(defaultBundle);
                    break;
            }
            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the two titles directly; any other position throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }

    }
}
