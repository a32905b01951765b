/*
 * Shows one filter group as a list of radio rows. When the view is created, it reads the
 * serialized "Items" list from the arguments and copies each item's name, id and selected flag
 * into a RadioItem. It then hands that list to a RadioItemAdapter on the layout's ListView. The
 * attached activity is kept as the adapter's context, so onAttach has to run before onCreateView,
 * which the fragment lifecycle ensures.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.RadioItem;
import com.jalberio.prestashopgenericapp.classes.RadioItemAdapter;
import com.jalberio.prestashopgenericapp.models.Filter.Items;

import java.util.ArrayList;

public class FilterRadioFragment extends Fragment {
	Context context;
	String title;
	ArrayList<Items> items=new ArrayList<Items>();
	ListView listView;
	
	@Override
	public void onAttach(Activity activity) {
		context=activity;
		super.onAttach(activity);
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_filter_radio_buttons, container, false);
		
		listView=(ListView)view.findViewById(R.id.listView);
		ArrayList<RadioItem> radioItemList = new ArrayList<RadioItem>();
		title=getArguments().getString("Name");
		// The arguments must carry "Items" as an ArrayList of Items, because the loop below
		// iterates it directly.
		items=(ArrayList<Items>) getArguments().getSerializable("Items");
		for (Items item : items) {
			RadioItem radioItem=new RadioItem();
			radioItem.setName(item.getName());
			radioItem.setId(item.getId());
			radioItem.setSelected(item.getIsSelected());
			radioItemList.add(radioItem);
		}
		
		RadioItemAdapter radioItemAdapter = new RadioItemAdapter(context, R.layout.list_radiobutton_row, radioItemList);
		listView.setAdapter(radioItemAdapter);
		return view;
	}
	
	@Override
	public void onStart() {

		super.onStart();
	}
}
