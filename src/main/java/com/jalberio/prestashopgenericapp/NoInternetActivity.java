/*
 * Keeps the user on a no-connection screen until the network returns. The back key is ignored, so
 * the Try Again button is the only way out. When a connection is found and a previous activity
 * name came in the extras, the button sets the verified flag on the shared GlobalClass and
 * finishes this screen. Otherwise it shows a localized no-internet toast.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;

public class NoInternetActivity extends Activity {

    Context appContext;

    private GlobalClass globalApp;
    Button tryAgainButton;

    /**
     * Stays empty only when the intent has no extras. If extras exist but lack the key,
     * Bundle.getString returns null, and null counts as non-empty in the check below.
     */
    String previousActivityName = "";


    private void setupTryAgainButton() {
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonHelper.isNetworkAvailable(getApplicationContext())) {
                    // Just close the activity
                    if(!"".equals(previousActivityName)) {
                        globalApp.setVerified(true);
                        NoInternetActivity.this.finish();
                    }
                } else {
                    Toast.makeText(appContext,
                            CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_no_internet_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Swallowing back means the user cannot return to a screen that needs the network until Try
     * Again succeeds.
     */
    @Override
    public void onBackPressed() {
        // Do nothing here!
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        appContext = getApplicationContext();
        globalApp = ((GlobalClass)appContext);

        // Try to fetch the extras
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // Try to fetch the previous activity name
            previousActivityName = extras.getString("ClassNameOfPreviousActivity");
        }


        // Set the action bar
        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this,
                CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_no_internet_title));
        // Hides the home icon, so no up-navigation is offered as another way out.
        actionBar.setDisplayShowHomeEnabled(false);
        CommonHelper.applyActionBarColor(appContext, actionBar);


        tryAgainButton = (Button)findViewById(R.id.buttonTryAgain);

        CommonHelper.applyButtonBackgroundDrawable(appContext, tryAgainButton);

        setupTryAgainButton();
    }

}
