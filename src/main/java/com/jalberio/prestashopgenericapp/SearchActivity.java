/*
 * Lets the user type a search term or pick a past one, and opens the product list for it. The past
 * searches come from AppPreferences into a list that the adapter shares. search reorders that
 * list, saves it back and refreshes the view before it starts CategoryProductsActivity.
 */
package com.jalberio.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;

import java.util.ArrayList;

/**
 * Search box with the past searches below it. A submitted term opens CategoryProductsActivity in
 * search mode and moves to the top of the past searches; tapping a past search submits it again.
 */
public class SearchActivity extends Activity {

    private Context appContext;
    private GlobalClass appState;
    private EditText searchField;
    private TextView recentSearchesTitle;
    /**
     * This list is shared with recentSearchesAdapter, so edits show in the view after
     * notifyDataSetChanged.
     */
    private ArrayList<String> recentSearches;
    private ArrayAdapter<String> recentSearchesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        appContext = getApplicationContext();
        appState = (GlobalClass) appContext;

        ActionBar actionBar = getActionBar();
        CommonHelper.setupActionBarTitleWithFallback(actionBar, this, CommonHelper.getLocalizedString(appContext, R.string.app_text_search));
        CommonHelper.applyActionBarColor(appContext, actionBar);

        searchField = (EditText) findViewById(R.id.editTextSearch);
        Button searchButton = (Button) findViewById(R.id.buttonSearch);
        recentSearchesTitle = (TextView) findViewById(R.id.textViewRecentSearches);
        ListView recentSearchesList = (ListView) findViewById(R.id.listViewRecentSearches);

        searchField.setHint(CommonHelper.getLocalizedString(appContext, R.string.app_text_search_hint));
        searchButton.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_search));
        CommonHelper.applyButtonBackgroundDrawable(appContext, searchButton);
        recentSearchesTitle.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_recent_searches));

        // Loaded once per creation; later changes are saved in search.
        recentSearches = AppPreferences.getRecentSearchResults(appContext);
        recentSearchesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, recentSearches);
        recentSearchesList.setAdapter(recentSearchesAdapter);
        // The heading is hidden while there are no past searches.
        recentSearchesTitle.setVisibility(recentSearches.isEmpty() ? View.GONE : View.VISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(searchField.getText().toString());
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchField.getText().toString());
                    return true;
                }
                return false;
            }
        });
        recentSearchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The term is read before search reorders the list, so the tapped row is the one
                // submitted.
                String term = recentSearches.get(position);
                searchField.setText(term);
                search(term);
            }
        });
    }

    /**
     * An empty term only shows a hint. Otherwise the term is remembered and the results open
     * without the filter of an earlier list.
     */
    private void search(String text) {
        // Surrounding spaces are dropped, so " bag " is stored and searched as "bag", and a field
        // of spaces counts as empty.
        String term = text.trim();
        if (term.isEmpty()) {
            Toast.makeText(appContext, CommonHelper.getLocalizedString(appContext, R.string.app_text_msg_enter_search_text), Toast.LENGTH_SHORT).show();
            return;
        }
        // Removing and then inserting at the front moves a repeat to the top without a duplicate.
        // For example, ["shoes","bag"] searched with "bag" becomes ["bag","shoes"].
        recentSearches.remove(term);
        recentSearches.add(0, term);
        // The whole list is saved on every search, so the order survives into the next creation.
        AppPreferences.saveLatestSearchResults(appContext, recentSearches);
        recentSearchesAdapter.notifyDataSetChanged();
        recentSearchesTitle.setVisibility(View.VISIBLE);

        // The static filter text and the global filters are cleared before the new list opens.
        CategoryProductsActivity.filterText = "";
        appState.setLocalFilters(null);
        Intent intent = new Intent(this, CategoryProductsActivity.class);
        intent.putExtra(AppConstants.extraSearchText, term);
        startActivity(intent);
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
