/*
 * Hosts the filter menu fragment and the accept and cancel action items used to choose filters.
 * onCreate sets up the action bar and views, stores itself in the static instance so
 * CategoryProductsActivity can finish it, and adds a FilterMenuFragment to the menu container.
 * Once both action items are laid out, a showcase sequence keyed by the filter screen name points
 * at them. Cancel clears the app's local filters and relaunches this screen with its original
 * intent, while showProgress and showMenu swap the menu container and the progress container.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.fragments.FilterMenuFragment;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FilterActivity extends FragmentActivity {

    GlobalClass appState;
    /**
     * Last created instance. CategoryProductsActivity uses it to finish this screen on back, and
     * showFilterDialog uses it as the context for strings.
     */
    public static Activity instance;
    
	LinearLayout filterContainer,progressContainer, menuContainer;
	ProgressBar progressBar;
    View cancelButton;
    View acceptButton;
   	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		instance = this;
        
        appState = ((GlobalClass) getApplicationContext());

        ActionBar actionBar = getActionBar();
		CommonHelper.setupActionBarTitle(actionBar, this);
		CommonHelper.applyActionBarColor(getApplicationContext(), actionBar);
		CommonHelper.setupActionBarTitleWithSteps(actionBar, this, CommonHelper.getLocalizedString(this, R.string.app_text_filter), "");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);     
        progressContainer = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
        menuContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFilterMenu);
        filterContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);
        		
		addFilterMenuFragment();
	}

	private void addFilterMenuFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FilterMenuFragment fragment = new FilterMenuFragment();
        // Added into the menu container by its view id, so a relaunch after cancel builds a new
        // fragment the same way.
        fragmentTransaction.add(menuContainer.getId(), fragment);
        fragmentTransaction.commit();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_activity, menu);
        // The menu's views exist only once the action bar has laid them out, so they are looked up
        // on each layout pass until both are found.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //Cancel Menu
                cancelButton = findViewById(R.id.action_filter_cancel);
                //Submit Menu
                acceptButton = findViewById(R.id.action_filter_accept);
                if (acceptButton != null && cancelButton != null) {
                    showFilterDialog();
                    // Removed once both views are found, so the showcase starts only once per menu
                    // creation.
                    v.removeOnLayoutChangeListener(this);
                }
            }
        });
	return true;
	}

    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
        	finish();
        } else {
            if (id == R.id.action_filter_cancel) {
                // Filters are cleared before relaunching with the same intent, so the new instance
                // starts from empty app-state filters.
                appState.setLocalFilters(null);
                Intent intent = getIntent();
	    	    finish();
	    	    startActivity(intent);
	        }
	    	// super still runs for the cancel item and for every other item, and its value is
	    	// returned.
	    	result = super.onOptionsItemSelected(item);
        }
        return result;
	}
    
    private void showFilterDialog() {

    	ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(AppConstants.showcaseDelay);
        MaterialShowcaseSequence showcaseSequence = new MaterialShowcaseSequence(this, AppConstants.filterActivityScreenName);
        showcaseSequence.setConfig(config);
        // Each step is added only when its view was found, with the accept item first.
        if (acceptButton != null) {
            showcaseSequence.addSequenceItem(acceptButton, CommonHelper.getLocalizedString(instance, R.string.app_text_view_selected_filter), CommonHelper.getLocalizedString(instance, R.string.app_text_text_okay));
        }
        if (cancelButton != null) {
            showcaseSequence.addSequenceItem(cancelButton, CommonHelper.getLocalizedString(instance, R.string.app_text_clear_selected_filter), CommonHelper.getLocalizedString(instance, R.string.app_text_text_okay));
        }
        showcaseSequence.start();
    }    

	public void showProgress(){
		menuContainer.setVisibility(View.GONE);
		menuContainer.setVisibility(View.GONE);
        // findViewById returns null when the layout lacks the id, which is why this container is
        // checked before use.
        if (progressContainer != null){
        	progressContainer.setVisibility(View.VISIBLE);
        }
	}

	public void showMenu(){
		menuContainer.setVisibility(View.VISIBLE);
		menuContainer.setVisibility(View.VISIBLE);
        if (progressContainer != null){
        	progressContainer.setVisibility(View.GONE);
        }
	}
}
