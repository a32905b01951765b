/*
 * The pager adapter creates an ImageView for each page the ViewPager requests, loads that page's
 * URL into it with Picasso, and removes the view when the pager destroys the page.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen product images, one page per URL of the "productImageViewerArray" extra; swipe to
 * move between them.
 */
public class ProductImageViewerActivity extends Activity {
    Context context;
    /**
     * Read once in onCreate; the adapter's page count and image URLs both come from this list.
     */
    ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image_viewer);
        context = getApplicationContext();

        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(context, R.string.app_text_product));
        CommonHelper.applyActionBarColor(context, actionBar);

        // The launching intent must carry extras with this list, because getExtras() and later
        // getCount use it without a null check.
        imageUrls = getIntent().getExtras().getStringArrayList(AppConstants.extraProductImageViewerArray);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerProductImages);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, so comparing by identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ProductImageViewerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Picasso loads in the background, showing the placeholder until the image arrives
                // and the error drawable if loading fails.
                Picasso.with(context).load(imageUrls.get(position)).placeholder(R.drawable.placeholder).error(R.drawable.error).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with the addView in instantiateItem so a destroyed page leaves the
                // container.
                container.removeView((View) object);
            }
        });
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
