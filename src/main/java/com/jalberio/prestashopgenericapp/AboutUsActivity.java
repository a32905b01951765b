package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;

/**
 * A store web page (a CMS page or the contact page) in a WebView; the title is the page name,
 * both given by the drawer entry that opened it.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Context appContext = getApplicationContext();

        // Either extra is null when the opening intent did not set it.
        String pageName = getIntent().getStringExtra(AppConstants.extraWebViewPageName);
        String pageLink = getIntent().getStringExtra(AppConstants.extraWebViewPageLink);

        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, pageName);
        CommonHelper.applyActionBarColor(appContext, actionBar);

        // With no connection the page is never loaded and the no-internet screen opens in its
        // place.
        if (!CommonHelper.isNetworkAvailable(appContext)) {
            CommonHelper.openNoInternetActivity(this);
        } else {
            WebView webView = (WebView) findViewById(R.id.webViewAboutUs);
            // Links inside the page open in the same view instead of a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(pageLink);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes this screen and returns to whichever screen opened
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved language is applied again each time the screen returns to the front.
        CommonHelper.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
