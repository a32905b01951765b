package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalberio.prestashopgenericapp.CategoryProductsActivity;
import com.jalberio.prestashopgenericapp.FilterActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.FilterMenuAdapter;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RadioItem;
import com.jalberio.prestashopgenericapp.models.Filter.Items;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Left menu of FilterActivity: loads the filter groups of the current category or search, lists
 * them with their value counts and shows the tapped group's values (one FilterRadioFragment per
 * group, the others hidden, so each keeps its choice). Accepting stores the choice in GlobalClass
 * (group name -> value id), sets CategoryProductsActivity.filterText and reloads that list.
 */
public class FilterMenuFragment extends Fragment {

	/**
	 * A filter group of the left menu: its name and the number of values it offers.
	 */
	public static class FilterItem {
		/**
		 * The name also serves as the key of the chosen value in the stored filters.
		 */
		private String name;
		private int count;

		public FilterItem(String name, int count) {
			this.name = name;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		public int getCount() {
			return count;
		}
	}

	/**
	 * Static, so every instance shares the activity attached most recently.
	 */
	private static FragmentActivity activity;
	GlobalClass appState;
	/**
	 * The menu adapter holds this same list. parseFilters fills it and the adapter is then
	 * notified.
	 */
	ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
	/**
	 * The index here matches the index in filterItems and the position in the menu list.
	 */
	ArrayList<FilterRadioFragment> radioFragments = new ArrayList<FilterRadioFragment>();

	/**
	 * The "filter" parameter of appGetCategoryDetails and appGetFilters: the chosen value id of
	 * each group as a JSON object, e.g. {"Color":"White"}; "" when nothing is chosen.
	 */
	public static String filterText(HashMap<String, String> filters) {
		// A null or empty map gives "", not "{}".
		return filters == null || filters.isEmpty() ? "" : new JSONObject(filters).toString();
	}

	@Override
	public void onAttach(Activity activity) {
		FilterMenuFragment.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filter_menu, container, false);
		appState = (GlobalClass) activity.getApplicationContext();
		// The accept item of FilterActivity's menu is handled here.
		setHasOptionsMenu(true);

		ListView menuList = (ListView) view.findViewById(R.id.listViewFilterMenu);
		menuList.setAdapter(new FilterMenuAdapter(activity, R.layout.list_row_filter_left_menu, filterItems));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroup(position);
			}
		});

		// Without a network, no request is sent and the menu stays empty.
		if (!CommonHelper.isNetworkAvailable(activity)) {
			CommonHelper.openNoInternetActivity(activity);
		} else {
			fetchFilters(menuList);
		}
		return view;
	}

	/**
	 * Asks for the groups of the list FilterActivity was opened from, with the current choice so
	 * the store marks the chosen values.
	 */
	private void fetchFilters(final ListView menuList) {
		((FilterActivity) activity).showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		// Exactly one of category_id and search_term is filled, depending on where the filter
		// screen was opened from.
		if (CategoryProductsActivity.searchMode) {
			params.put("category_id", "");
			params.put("search_term", CategoryProductsActivity.searchText);
		} else {
			params.put("category_id", CategoryProductsActivity.categoryID);
			params.put("search_term", "");
		}
		// The current choice is sent along so the reply reflects it.
		params.put("filter", filterText(appState.getLocalFilters()));

		NetworkModel networkModel = new NetworkModel(activity.getApplicationContext())
				.setActivity(activity)
				.setURL(AppConstants.routeGetFilters)
				.setMessage("FilterMenuFragment.java - fetchFilters - Fetching the filter groups")
				.setHeaderParams(null)
				.setParams(params)
				.setVolleyCallback(new VolleySingleton.VolleyCallback() {
					@Override
					public void onSuccess(String result) {
						((FilterActivity) activity).showMenu();
						// Groups are parsed before the adapter is notified, so the list redraws
						// with them.
						parseFilters(result);
						((FilterMenuAdapter) menuList.getAdapter()).notifyDataSetChanged();
					}

					@Override
					public void onError(VolleyError result) {
						((FilterActivity) activity).showMenu();
					}
				});
		VolleySingleton.getInstance(activity).sendRequest(networkModel);
	}

	/**
	 * Reply: install_module, then filters: [{name, count, items: [{id, name, isSelected}]}]. Each
	 * group's values go to a hidden FilterRadioFragment; the first group is shown.
	 */
	private void parseFilters(String result) {
		try {
			JSONObject reply = new JSONObject(result);
			// A missing key throws and ends in the toast below. A non-blank install_module shows
			// the warning instead of any groups.
			String installModule = reply.getString("install_module");
			if (!installModule.trim().isEmpty()) {
				CommonHelper.showWarningDialog(activity, installModule.trim());
				return;
			}
			JSONArray groups = reply.getJSONArray("filters");
			// All value fragments are added in one transaction and committed together after the
			// loop.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				filterItems.add(new FilterItem(group.getString("name"), Integer.parseInt(group.getString("count"))));
				Items[] items = new Gson().fromJson(group.getJSONArray("items").toString(), Items[].class);

				FilterRadioFragment radioFragment = new FilterRadioFragment();
				Bundle args = new Bundle();
				args.putString("Name", group.getString("name"));
				args.putSerializable("Items", new ArrayList<Items>(Arrays.asList(items)));
				radioFragment.setArguments(args);
				// Tags run "filterRadio_0", "filterRadio_1", and so on, in reply order.
				transaction.add(R.id.linearLayoutAddFragmentFilterCheckBoxSelection, radioFragment, "filterRadio_" + i);
				// Only the first group is left visible at first.
				if (i > 0) {
					transaction.hide(radioFragment);
				}
				radioFragments.add(radioFragment);
			}
			transaction.commit();
		} catch (Exception e) {
			Toast.makeText(activity, CommonHelper.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
			CommonHelper.logActivityError(activity, CommonHelper.getUserEmail(activity), "FilterMenuFragment", "parseFilters", e.getMessage());
		}
	}

	private void showGroup(int position) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Exactly the tapped group is shown. A position past the end hides them all.
		for (int i = 0; i < radioFragments.size(); i++) {
			if (i == position) {
				transaction.show(radioFragments.get(i));
			} else {
				transaction.hide(radioFragments.get(i));
			}
		}
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter_accept) {
			applyFilters();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Collects the chosen value of each group, stores it, and restarts the product list with it
	 * from its first page; the filter screen closes.
	 */
	private void applyFilters() {
		HashMap<String, String> filters = new HashMap<String, String>();
		for (FilterRadioFragment radioFragment : radioFragments) {
			ListAdapter values = radioFragment.listView.getAdapter();
			for (int i = 0; i < values.getCount(); i++) {
				RadioItem value = (RadioItem) values.getItem(i);
				// Only the string "1" counts as selected. If several values in one group are
				// marked, the last one wins, since put overwrites.
				if ("1".equals(value.getSelected())) {
					filters.put(radioFragment.title, value.getId());
				}
			}
		}
		// With nothing chosen, an empty map is stored and the list's filter becomes "".
		appState.setLocalFilters(filters);
		CategoryProductsActivity.filterText = filterText(filters);
		// The product list restarts with the new filterText before this screen closes.
		CommonHelper.restartActivity(CategoryProductsActivity.activeInstance);
		activity.finish();
	}
}
