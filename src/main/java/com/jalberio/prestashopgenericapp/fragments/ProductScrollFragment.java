/*
 * Builds a horizontal strip of product cards under a heading, entirely in code. For each product
 * in the "sproductDetails" argument it creates a CardView with a square image a third of the
 * screen wide, a one-line name, the price, an optional discount row and corner badges. It then
 * loads the image with Picasso. Tapping an image opens the activity whose class name came in
 * "activityNameForClickEvent", passing the product id. The host activity captured in onAttach
 * serves as the context for every created view.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.home.Products;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductScrollFragment extends Fragment {
	/**
	 * The activity this instance is attached to.
	 */
	private FragmentActivity activity;
	LinearLayout noProductLayout;
	String heading;
	String activityName;
	/**
	 * Replaced by the argument list in onCreateView.
	 */
	ArrayList<Products> products = new ArrayList<Products>();

	/**
	 * Adds a "new" badge at the top left and a "sale" badge at the top right of the card's frame,
	 * each only when its flag string is "1"; a null flag adds nothing. Each badge is the
	 * background drawable of an empty TextView, so its size comes from the drawable.
	 */
	private void addBadges(FrameLayout frameLayout, Products productModel) {
		if (productModel.getNew_products() != null && productModel.getNew_products().equalsIgnoreCase("1")) {
			TextView textViewNewProduct = new TextView(activity);
			textViewNewProduct.setGravity(Gravity.TOP);
			textViewNewProduct.setBackgroundResource(R.drawable.new_product);
			FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			frameparams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayout.addView(textViewNewProduct, frameparams);
		}
		if (productModel.getOn_sale_products() != null && productModel.getOn_sale_products().equalsIgnoreCase("1")) {
			TextView textViewOnSaleProduct = new TextView(activity);
			textViewOnSaleProduct.setGravity(Gravity.TOP);
			textViewOnSaleProduct.setBackgroundResource(R.drawable.sale_product);
			FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			frameparams.gravity = Gravity.RIGHT | Gravity.TOP;
			frameLayout.addView(textViewOnSaleProduct, frameparams);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_horizontal_scroll_view, container, false);
		heading = getArguments().getString("headingFragment");
		products = (ArrayList<Products>) getArguments().getSerializable("sproductDetails");
		activityName = getArguments().getString("activityNameForClickEvent");
		// Five dp converted to pixels for the current screen; it is the left padding of the name,
		// price and discount lines.
		final int margint = CommonHelper.dpToPx(5, activity);
		final int margint1 = CommonHelper.dpToPx(7, activity);
		final int margint2 = CommonHelper.dpToPx(6, activity);
		final int margint3 = CommonHelper.dpToPx(10, activity);				
		final int fontPixel = CommonHelper.pxToDp(14, activity);
		final int fontPixel1 = CommonHelper.pxToDp(15, activity);
		noProductLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoProductFound);
		LinearLayout linearLayoutFragmentHorizontallScrollView = (LinearLayout) view.findViewById(R.id.linearLayoutFragmentHorizontallScrollView);
		TextView heading_view = (TextView) view.findViewById(R.id.textViewHeadingNameFragmentHorizontallScrollView);
		heading_view.setText(heading);
		CommonHelper.applyRegularFont(activity, heading_view);
		// Each product gets its own card, appended to the strip in list order; an empty list
		// leaves only the heading.
		for (Products productModel : products) {
			CardView cardView = new CardView(activity);
			LinearLayout.LayoutParams cardIupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Radius, elevation and the margins below are raw pixel values, not dp.
			cardView.setRadius(5);
			cardView.setCardElevation(10);
			cardIupLayoutParams.setMargins(5, 5, 5, 5);
			cardView.setUseCompatPadding(true);
			cardView.setCardBackgroundColor(Color.WHITE);
			cardView.setLayoutParams(cardIupLayoutParams);
			LinearLayout linearLayoutCardIup = new LinearLayout(activity);
			LinearLayout.LayoutParams linearLayoutCardIupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutCardIup.setLayoutParams(linearLayoutCardIupParams);
			linearLayoutCardIup.setOrientation(LinearLayout.VERTICAL);
			LinearLayout linearLayoutIup = new LinearLayout(activity);
			LinearLayout.LayoutParams linearLayoutIupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutIup.setLayoutParams(linearLayoutIupParams);
			linearLayoutIup.setOrientation(LinearLayout.VERTICAL);
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// One third of the screen width in pixels; for example, 1080 px gives 360, and the
			// image is a 360 by 360 square.
			int width = (int) (metrics.widthPixels / 3.0);
			ImageView imageViewIup = new ImageView(activity);
			imageViewIup.setLayoutParams(new ViewGroup.LayoutParams(width, width));
			imageViewIup.setPadding(10, 10, 10, 10);
			FrameLayout frameLayout = new FrameLayout(activity);
			frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView textViewProductMaintitle = new TextView(activity);
			LinearLayout.LayoutParams textViewProductmaintitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewProductMaintitle.setPadding(margint, 0, 0, 0);
			// Text size is set in pixels from a dimension resource instead of as sp.
			textViewProductMaintitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._10sdp));
			textViewProductMaintitle.setTextColor(ContextCompat.getColor(activity,R.color.dark_gary));
			textViewProductMaintitle.setEllipsize(TruncateAt.END);
			textViewProductMaintitle.setMaxLines(1);
			textViewProductMaintitle.setLayoutParams(textViewProductmaintitleParams);
			textViewProductMaintitle.setText(productModel.getName());
			FrameLayout frameLayout1 = new FrameLayout(activity);
			frameLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			FrameLayout.LayoutParams frameparams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			TextView textViewProductPrice = new TextView(activity);
			textViewProductPrice.setPadding(margint, 0, 0, 0);
			textViewProductPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._11sdp));
			textViewProductPrice.setTextColor(ContextCompat.getColor(activity,R.color.module_title_text));
			textViewProductPrice.setEllipsize(TruncateAt.END);
			textViewProductPrice.setLayoutParams(frameparams1);
			textViewProductPrice.setText(productModel.getPrice());
			View strikeView1=new View(activity);		
			// A 60 by 1 pixel line centred in the price frame. It is added below only when a
			// discount applies, so it strikes through the original price.
			FrameLayout.LayoutParams strikeParams1 = new FrameLayout.LayoutParams(60, 1);  
			strikeParams1.gravity= Gravity.CENTER;
			strikeParams1.setMargins(2, 2, 0, 0);
			strikeView1.setLayoutParams(strikeParams1);
			strikeView1.setBackgroundColor(ContextCompat.getColor(activity,R.color.dark_gary));
			frameLayout1.addView(textViewProductPrice);
			CommonHelper.applyRegularFont(activity, textViewProductMaintitle);
			CommonHelper.applyMediumFont(activity, textViewProductPrice);
			LinearLayout linearLayoutIup6 = new LinearLayout(activity);
			LinearLayout.LayoutParams linearLayoutIup6params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutIup6.setLayoutParams(linearLayoutIup6params);
			linearLayoutIup6.setOrientation(LinearLayout.HORIZONTAL);
			TextView textViewProductDiscountPrice = new TextView(activity);
			LinearLayout.LayoutParams textViewProductDiscountPriceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewProductDiscountPrice.setPadding(margint, 0, margint, margint);
			textViewProductDiscountPrice.setTextSize(12);
			textViewProductDiscountPrice.setTextColor(ContextCompat.getColor(activity,R.color.module_title_text));
			textViewProductDiscountPrice.setEllipsize(TruncateAt.END);
			textViewProductDiscountPrice.setLayoutParams(textViewProductDiscountPriceParams);
			CommonHelper.applyMediumFont(activity, textViewProductDiscountPrice);
			TextView textViewDiscount = new TextView(activity);
			textViewDiscount.setPadding(0, 0, 0, margint);
			textViewDiscount.setTextSize(11);
			textViewDiscount.setTextColor(ContextCompat.getColor(activity,R.color.discount_percentage_color));
			textViewDiscount.setEllipsize(TruncateAt.END);
			textViewDiscount.setLayoutParams(textViewProductDiscountPriceParams);
			// These replace the sp sizes set a few lines above with pixel sizes from dimension
			// resources.
			textViewProductDiscountPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._11sdp));
			textViewDiscount.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._10sdp));
			linearLayoutIup6.addView(textViewProductDiscountPrice);
			linearLayoutIup6.addView(textViewDiscount);
			// The discount row is filled only when the discount price and percentage are both
			// non-null and CommonHelper.toBooleanFlag accepts their trimmed values. The regular
			// price then shrinks, turns grey and gets the strike line, and the percentage gains a
			// suffix, e.g. "20" becomes "20% off". Otherwise both discount texts are blanked,
			// leaving the row empty.
			if(productModel.getDiscount_price()!=null && productModel.getDiscount_percentage()!=null
					&& CommonHelper.toBooleanFlag(productModel.getDiscount_price().trim(),productModel.getDiscount_percentage().trim())) {
				textViewProductPrice.setTextSize(11);
				textViewProductPrice.setTextColor(ContextCompat.getColor(activity,R.color.dark_gary));
				textViewProductDiscountPrice.setText(productModel.getDiscount_price());
				textViewDiscount.setText(productModel.getDiscount_percentage()+"% off");	
				textViewProductPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._10sdp));				
				frameLayout1.addView(strikeView1);
			}else{
				textViewProductDiscountPrice.setText("");
				textViewDiscount.setText("");
			}
			
			linearLayoutIup.addView(imageViewIup);
			linearLayoutIup.addView(textViewProductMaintitle);
			// When available_for_order and show_price are both "0", the price and discount rows
			// become INVISIBLE rather than GONE, so the card keeps its height. show_price must be
			// non-null whenever available_for_order is "0".
			if(productModel.getAvailable_for_order()!=null && productModel.getAvailable_for_order().trim().equalsIgnoreCase("0") && productModel.getShow_price().trim().equalsIgnoreCase("0")){
				frameLayout1.setVisibility(View.INVISIBLE);
				linearLayoutIup6.setVisibility(View.INVISIBLE);
			}
			linearLayoutIup.addView(frameLayout1);			
			linearLayoutIup.addView(linearLayoutIup6);
			frameLayout.addView(linearLayoutIup);
			linearLayoutCardIup.addView(frameLayout);
			// Badges are added after the content, so the FrameLayout draws them on top of the
			// image.
			addBadges(frameLayout, productModel);
			cardView.addView(linearLayoutCardIup);
			linearLayoutFragmentHorizontallScrollView.addView(cardView);
			// Picasso loads the image asynchronously; the ImageView stays empty until the image
			// arrives.
			Picasso.with(activity).load(productModel.getSrc()).into(imageViewIup);
			// Copied into a final local, so each card's listener captures its own product's id.
			final String productId=productModel.getId();
			/** animation **/
			CommonHelper.animateView(imageViewIup);
			/** getting product details by product id **/
			imageViewIup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					// If activityName is null or cannot be found, the class stays null and the tap
					// opens nothing.
					Class detailActivityClass = null;
					if(activityName!=null){
					try {
						detailActivityClass = Class.forName(activityName);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					}
					if (detailActivityClass == null) {
						return;
					}
					Intent intent = new Intent(activity, detailActivityClass);
					Bundle bundle = new Bundle();
					bundle.putString(AppConstants.extraProductId, productId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		return view;
	}
}
