/*
 * Shows the home page banners, stacked vertically, each at full width and a fixed third-of-screen
 * height. Images load through Picasso. The "activityNameForClickEvent" class name is resolved when
 * a banner is tapped, and the tap passes the banner's category id and title as extras.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.home.Banners;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The home page's top banners under their heading, from the "topBannnerDetails" argument; a tap
 * on a banner opens the "activityNameForClickEvent" screen with the banner's category.
 */
public class BannerFragment extends Fragment {
	private static FragmentActivity activity;

	@Override
	public void onAttach(Activity activity) {
		// The static host is set before super.onAttach. Every banner's click listener reads it at
		// tap time, so it uses whichever host attached last.
		BannerFragment.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_banner, container, false);
		String heading = getArguments().getString("headingFragment");
		// The key is spelled with three n's, and the sender must use exactly this spelling, or the
		// list is null and the loop below throws.
		ArrayList<Banners> banners = (ArrayList<Banners>) getArguments().getSerializable("topBannnerDetails");
		final String activityName = getArguments().getString("activityNameForClickEvent");

		TextView headingView = (TextView) view.findViewById(R.id.textViewHeadingBannerFragment);
		headingView.setText(heading);
		CommonHelper.applyRegularFont(activity, headingView);

		LinearLayout bannerContainer = (LinearLayout) view.findViewById(R.id.linearLayoutBanners);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Each banner spans the width at a third of the screen width in height.
		int height = (int) (metrics.widthPixels / 3.0);
		for (final Banners banner : banners) {
			ImageView bannerImage = new ImageView(activity);
			// The 5 in setMargins is in raw pixels, not dp, so the gap between banners shrinks on
			// denser screens.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			params.setMargins(0, 5, 0, 5);
			bannerImage.setLayoutParams(params);
			bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bannerImage.setContentDescription(banner.getTitle());
			bannerContainer.addView(bannerImage);
			// The placeholder shows while the image loads, and the error drawable replaces it if
			// the load fails; the banner stays tappable either way.
			Picasso.with(activity).load(banner.getSrc()).placeholder(R.drawable.placeholder).error(R.drawable.error).into(bannerImage);
			CommonHelper.animateView(bannerImage);
			bannerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The class name is resolved on every tap, not when the view is built, and
					// each listener captures its own banner, so the extras match the tapped image.
					Intent intent = new Intent(activity, CommonHelper.loadClass(activityName));
					intent.putExtra(AppConstants.extraCategoryId, banner.getCategory_id());
					intent.putExtra(AppConstants.extraHeadingOfCategoryTitle, banner.getTitle());
					startActivity(intent);
				}
			});
		}
		return view;
	}
}
