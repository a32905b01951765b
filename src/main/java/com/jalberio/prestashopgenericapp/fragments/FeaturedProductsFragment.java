package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.RecordDetails;
import com.jalberio.prestashopgenericapp.customs.ExpandableHeightGridView;
import com.jalberio.prestashopgenericapp.customs.ProductGridAdapter2;
import com.jalberio.prestashopgenericapp.models.home.Products;

import java.util.ArrayList;

/**
 * The home page's featured products as a two-column grid of product cards under their heading,
 * from the "fproductDetails" argument. The grid takes its full height inside the home ScrollView;
 * a tap on a card opens the "activityNameForClickEvent" screen with the product id.
 */
public class FeaturedProductsFragment extends Fragment {
	/**
	 * Static, so every instance shares the activity attached most recently.
	 */
	private static FragmentActivity activity;

	@Override
	public void onAttach(Activity activity) {
		// The static is set before super.onAttach, so every instance shares the newest host.
		FeaturedProductsFragment.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_featured_products, container, false);
		String heading = getArguments().getString("headingFragment");
		ArrayList<Products> products = (ArrayList<Products>) getArguments().getSerializable("fproductDetails");
		String activityName = getArguments().getString("activityNameForClickEvent");

		TextView headingView = (TextView) view.findViewById(R.id.textViewHeadingFeaturedProducts);
		headingView.setText(heading);
		CommonHelper.applyRegularFont(activity, headingView);

		// Same record layout as the category list: the card's fields in RecordDetails' argument
		// order, with the screen to open as the status.
		ArrayList<RecordDetails> records = new ArrayList<RecordDetails>();
		// A null list throws here. An empty list gives an empty grid under the heading.
		for (Products product : products) {
			records.add(new RecordDetails(product.getId(),
					product.getSrc(),
					product.getName(),
					product.getPrice(),
					activityName,
					product.getDiscount_price(),
					product.getDiscount_percentage(),
					product.getNew_products(),
					product.getOn_sale_products(),
					product.getAvailable_for_order(),
					product.getShow_price()));
		}
		ExpandableHeightGridView gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridViewFeaturedProducts);
		// Expanded, the grid measures every row instead of scrolling within itself inside the
		// ScrollView.
		gridView.setExpanded(true);
		// Records are passed in the order the store returned the products.
		gridView.setAdapter(new ProductGridAdapter2(activity, R.layout.expandable_grid_item, records));
		return view;
	}
}
