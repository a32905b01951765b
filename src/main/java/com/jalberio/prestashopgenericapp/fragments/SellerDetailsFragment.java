/*
 * Builds the seller card from the Seller_details object in the arguments. It fills the name,
 * address, rating and button texts, and loads the logo with Picasso. The card and the view-reviews
 * button both go through openSellerScreen, which opens a seller activity with the seller's id. The
 * write-review button is wired to the host's review form only for a logged-in user and is
 * otherwise removed. onAttach must run before onCreateView because every helper call uses the
 * static activity it sets.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.ProductActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.SellerCommentsActivity;
import com.jalberio.prestashopgenericapp.SellerDetailActivity;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RoundedCornersTransform;
import com.jalberio.prestashopgenericapp.models.product.Seller_details;
import com.squareup.picasso.Picasso;

/**
 * Card of the product's seller: logo, name, address and rating. A tap opens the seller's page;
 * the buttons open the seller's reviews or, for a logged-in user, the host's review form.
 */
public class SellerDetailsFragment extends Fragment {
    /**
     * Static and shared across instances; the latest attach wins.
     */
    private static FragmentActivity activity;
    /**
     * Set in onCreateView and read later by the click handlers, so it is never read before the
     * view exists.
     */
    Seller_details seller;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SellerDetailsFragment.activity = (FragmentActivity) activity;
    }

    /**
     * The single way both seller screens are opened: each receives only "seller_id" in its extras,
     * and the target class decides which screen appears.
     */
    private void openSellerScreen(Class screen) {
        Intent intent = new Intent(activity, screen);
        Bundle bundle = new Bundle();
        bundle.putString("seller_id", seller.getSeller_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seller_details, container, false);

        // The host must put a Seller_details under "sellerDetails"; the setText calls below read
        // it directly.
        seller = (Seller_details) getArguments().getSerializable("sellerDetails");

        TextView headingView = (TextView) view.findViewById(R.id.textViewSellerHeading);
        LinearLayout sellerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutSeller);
        ImageView logoView = (ImageView) view.findViewById(R.id.imageViewSellerLogo);
        TextView nameView = (TextView) view.findViewById(R.id.textViewSellerName);
        TextView addressView = (TextView) view.findViewById(R.id.textViewSellerAddress);
        TextView ratingView = (TextView) view.findViewById(R.id.textViewSellerRating);
        Button writeReviewButton = (Button) view.findViewById(R.id.buttonWriteReview);
        Button viewReviewsButton = (Button) view.findViewById(R.id.buttonViewReviews);

        headingView.setText(getArguments().getString("headingFragment"));
        nameView.setText(seller.getName());
        addressView.setText(seller.getAddress());
        ratingView.setText(seller.getRating());
        writeReviewButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_write_review));
        viewReviewsButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_view_reviews));
        // The placeholder shows while the logo loads and the error drawable replaces it if loading
        // fails; the rounded-corner transform is applied before display.
        Picasso.with(activity).load(seller.getLogo()).transform(new RoundedCornersTransform(10, 0)).placeholder(R.drawable.placeholder).error(R.drawable.error).into(logoView);

        CommonHelper.applyRegularFont(activity, headingView);
        CommonHelper.applyMediumFont(activity, nameView);
        CommonHelper.applyRegularFont(activity, addressView);
        CommonHelper.applyRegularFont(activity, ratingView);
        CommonHelper.applyMediumFont(activity, writeReviewButton);
        CommonHelper.applyMediumFont(activity, viewReviewsButton);
        // The whole card layout is animated because the whole card is the click target for the
        // seller page.
        CommonHelper.animateView(sellerLayout);
        CommonHelper.animateView(writeReviewButton);
        CommonHelper.animateView(viewReviewsButton);

        sellerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerScreen(SellerDetailActivity.class);
            }
        });

        viewReviewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerScreen(SellerCommentsActivity.class);
            }
        });

        // As on the seller's own pages, only a logged-in user can write a review.
        if (((GlobalClass) activity.getApplicationContext()).isLoggedIn()) {
            // The click casts the host to ProductActivity, so the review form opens only when the
            // fragment sits in that activity.
            writeReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProductActivity) getActivity()).showReviewForm();
                }
            });
        } else {
            // GONE removes the button from the layout, so the card takes no space for it when the
            // user is logged out.
            writeReviewButton.setVisibility(View.GONE);
        }

        return view;
    }
}
