/*
 * Shows the login screen as swipeable tabs. onCreate picks either a two-tab pager (log in, sign
 * up) or, when the guest-checkout preference is "1", a three-tab pager that adds a guest tab, and
 * then binds it to a tab strip. Each fragment receives a bundle naming the shipping-address
 * activity to open after success. For the first two tabs the bundle also says whether the fragment
 * acts as login or signup. updateTabColors must run after the strip is bound: it sets the shared
 * tabContainer field that the page-change listener installed by setupTabStrip reads on every
 * swipe.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.jalberio.prestashopgenericapp.fragments.GuestLoginFragment;
import com.jalberio.prestashopgenericapp.fragments.LoginFragment;
import com.jalberio.prestashopgenericapp.fragments.SignupFragment;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class LoginActivity extends FragmentActivity  {
    private ViewPager viewPager;
    /**
     * Null until updateTabColors assigns it. The page-change listener dereferences it, so that
     * assignment has to happen before any page is selected.
     */
    private LinearLayout tabContainer;
    private PagerSlidingTabStrip tabStrip;
    private Drawable tabBackground = null;
    private int inactiveTextColor = -10066330;

    public void updateTabColors() {
        // Assumes the strip's first child is the LinearLayout holding one TextView per tab; the
        // tabs exist only after setViewPager has built them, so this must run after that call.
        tabContainer = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView v = (TextView) tabContainer.getChildAt(i);

            // Treats tab 0 as the selected tab, matching the pager's first page. Every other tab
            // gets the inactive colour for the current theme.
            if (i == 0) {
                v.setTextColor(Color.WHITE);
            } else {
                // The theme colour is compared case-insensitively with the black theme constant. A
                // match gives dark_gary; a null or any other value falls through to
                // module_title_text.
                if (AppPreferences.getThemeColor(getApplicationContext()) != null && AppPreferences.getThemeColor(getApplicationContext()).toString().equalsIgnoreCase(AppConstants.blackThemeColor)) {
                    v.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_gary));
                } else {
                    v.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.module_title_text));
                }
            }
        }
    }

    /**
     * Styles the indicator and recolours tab titles on each page change; the listener reads the
     * tabContainer field that updateTabColors assigns.
     */
    public void setupTabStrip() {
        // These values are raw pixels: a 10 px indicator, and 5 px of padding on the left and
        // right edges only.
        tabStrip.setIndicatorHeight(10);
        tabStrip.setIndicatorColor(Color.WHITE);
        tabStrip.setPadding(5, 0, 5, 0);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Repaints every tab on each selection using the same rule as updateTabColors,
                // except that the white tab is the newly selected position rather than tab 0. For
                // example, selecting position 2 on the guest pager turns tab 2 white and tabs 0
                // and 1 inactive.
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    TextView textView = (TextView) tabContainer.getChildAt(i);
                    if (i == position) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        if (AppPreferences.getThemeColor(getApplicationContext()) != null && AppPreferences.getThemeColor(getApplicationContext()).toString().equalsIgnoreCase(AppConstants.blackThemeColor)) {
                            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_gary));
                        } else {
                            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.module_title_text));
                        }
                    }
                }

            }
        });
    }

    /**
     * Builds a showcase sequence identified by the login screen name and using the configured
     * delay between steps. A step is added only for each of the four LoginFragment views that is
     * non-null, so the sequence holds between zero and four steps. Only the Google step uses the
     * "okay" dismiss text; the others use "next".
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
                        CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_msg_reset_password),
                        CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_text_next));
            }
            if (fragment.loginButton != null) {
                showcaseBuilder.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                        .setTarget(fragment.loginButton)
                        .setDismissText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_text_next))
                        .setContentText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_msg_login))
                        .withRectangleShape(true)
                        .build());
            }
            if (fragment.facebookLoginLayout != null) {

                showcaseBuilder.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                        .setTarget(fragment.facebookLoginLayout)
                        .setDismissText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_text_next))
                        .setContentText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_msg_login_fb))
                        .withRectangleShape(true)
                        .build());
            }

            if (fragment.googleLoginLayout != null) {
                showcaseBuilder.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                        .setTarget(fragment.googleLoginLayout)
                        .setDismissText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_text_okay))
                        .setContentText(CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_msg_login_google))
                        .withRectangleShape(true)
                        .build());
            }
        }
        // Steps run in the order they were added: reset password, login button, Facebook, then
        // Google.
        showcaseBuilder.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().hide();
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        CommonHelper.applyButtonBackgroundResource(getApplicationContext(), tabStrip);


        // Reads the preference twice; the first read only guards the null case. Any value other
        // than "1" (ignoring case), including null, gives the two-tab adapter.
        if (AppPreferences.getGuestCheckoutAllowed(getApplicationContext()) != null && AppPreferences.getGuestCheckoutAllowed(getApplicationContext())
                .equalsIgnoreCase("1")) {
            LoginGuestPagerAdapter pagerAdapter = new LoginGuestPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        } else {
            LoginPagerAdapter pagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }

        // Converts 4 dp to pixels for the gap between pages. For example, at a density of 2.0 this
        // gives 8.0, cast to 8 px; the cast truncates any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // The action bar was hidden above, but its title and colour are still configured here.
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitle(actionBar, this);
        CommonHelper.applyActionBarColor(getApplicationContext(), actionBar);
        // The listener is installed first. setViewPager then creates the tab TextViews, and only
        // after that can updateTabColors find them and assign tabContainer.
        setupTabStrip();
        tabStrip.setViewPager(viewPager);
        updateTabColors(); /* Title color handlers */
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is shown but has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item closes this activity. Every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * An inner, non-static class, because its titles call the enclosing activity's
     * getApplicationContext. The number of titles decides how many pages there are.
     */
    public class LoginPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are resolved once, when the adapter is constructed. A locale change after that
         * does not update them until a new adapter is built.
         */
        private final String[] titles = {CommonHelper.getLocalizedString(getApplicationContext(), R
                .string.app_text_login),
                CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_signup)};

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 is login and position 1 is signup. Both send success to the
            // shipping-address activity and pass a mode string the fragment can read back.
            switch (position) {
                case 0:
                    fragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("activityNameForSuccessfulLogin", "com.jalberio.prestashopgenericapp.ShippingAddressActivity");
                    bundle.putString("usedAsLoginOrSignUp", "Login");
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    fragment = new SignupFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("activityNameForSuccessfulLogin", "com.jalberio.prestashopgenericapp.ShippingAddressActivity");
                    bundle1.putString("usedAsLoginOrSignUp", "Signup");
                    fragment.setArguments(bundle1);
                    break;
                // getCount is 2, so the pager should never ask for this case. It falls back to the
                // same login setup as position 0.
                default:
                    fragment = new LoginFragment();
                    Bundle defaultBundle = new Bundle();
                    defaultBundle.putString("activityNameForSuccessfulLogin", "com.jalberio.prestashopgenericapp.ShippingAddressActivity");
                    defaultBundle.putString("usedAsLoginOrSignUp", "Login");
                    fragment.setArguments(defaultBundle);
                    break;
            }
            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside the titles array throws ArrayIndexOutOfBoundsException. There is
            // no fallback here, unlike getItem.
            return titles[position];
        }

    }

    /**
     * The three-tab variant, used only when guest checkout is enabled. Positions 0 and 1 match the
     * two-tab adapter and position 2 adds the guest fragment.
     */
    public class LoginGuestPagerAdapter extends FragmentPagerAdapter {
        /**
         * Three titles, so getCount returns 3. The order must match the cases in getItem.
         */
        private final String[] titles =
                {
                        CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_login),
                        CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_signup),
                        CommonHelper.getLocalizedString(getApplicationContext(), R.string.app_text_continue_guest)
                };

        public LoginGuestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("activityNameForSuccessfulLogin", "com.jalberio.prestashopgenericapp.ShippingAddressActivity");
                    bundle.putString("usedAsLoginOrSignUp", "Login");
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    fragment = new SignupFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("activityNameForSuccessfulLogin", "com.jalberio.prestashopgenericapp.ShippingAddressActivity");
                    bundle1.putString("usedAsLoginOrSignUp", "Signup");
                    fragment.setArguments(bundle1);
                    break;

                // The guest fragment gets only the success-activity key. It receives no
                // "usedAsLoginOrSignUp" entry, so reading that key returns null.
                case 2:
                    fragment = new GuestLoginFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2
                            .putString("activityNameForSuccessfulLogin",
                                    "com.jalberio.prestashopgenericapp.ShippingAddressActivity");
                    fragment.setArguments(bundle2);
                    break;

                default:
                    fragment = new LoginFragment();
                    Bundle defaultBundle = new Bundle();
                    defaultBundle.putString("activityNameForSuccessfulLogin",
                            "com.jalberio.prestashopgenericapp.ShippingAddressActivity");
                    defaultBundle.putString("usedAsLoginOrSignUp",
                            "Login");
                    fragment.setArguments(defaultBundle);
                    break;
            }
            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
