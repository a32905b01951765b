/*
 * Renders one wishlist product from the Wishlist_products object in its arguments: name, price, an
 * optional discount and an image loaded with Picasso. Tapping the card opens ProductActivity with
 * the product id, the combination id and the caller's activity name. Remove sends the same two ids
 * and the fragment's tag to CommonHelper.removeProductFromWishlist. onAttach must run before
 * onCreateView because fonts, strings and the intent use the static activity it sets.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.Wishlist.Wishlist_products;
import com.squareup.picasso.Picasso;

/**
 * One wishlist card: image, name and price. A tap opens the product page; Remove takes the
 * product off the wishlist, and WishlistActivity then drops this card by its tag.
 */
public class WishlistProductFragment extends Fragment {

    /**
     * Shared by every card, since a wishlist shows many instances; each attach overwrites it.
     */
    private static FragmentActivity activity;
    Wishlist_products product;
    String activityName;
    String fragmentTag;

    @Override
    public void onAttach(Activity activity) {
        WishlistProductFragment.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wishlist_product, container, false);
        // The host must supply "productInfo", "activityNameForClickEvent" and "fragmentActivity".
        product = (Wishlist_products) getArguments().getSerializable("productInfo");
        // Passed on unchanged to ProductActivity as the login-success activity name.
        activityName = getArguments().getString("activityNameForClickEvent");
        // The tag the host gave this fragment, which removeWishlistItem looks up.
        fragmentTag = getArguments().getString("fragmentActivity");

        LinearLayout productLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWishlistProduct);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewWishlistProduct);
        TextView nameView = (TextView) view.findViewById(R.id.textViewProductName);
        TextView priceView = (TextView) view.findViewById(R.id.textViewPrice);
        TextView discountPriceView = (TextView) view.findViewById(R.id.textViewDiscountPrice);
        TextView discountView = (TextView) view.findViewById(R.id.textViewDiscountPercentage);
        Button removeButton = (Button) view.findViewById(R.id.buttonRemove);

        nameView.setText(product.getName());
        priceView.setText(product.getPrice());
        // The discount is shown only when both values are present and CommonHelper.toBooleanFlag
        // accepts their trimmed forms; otherwise the plain price stands alone.
        if (product.getDiscount_price() != null && product.getDiscount_percentage() != null
                && CommonHelper.toBooleanFlag(product.getDiscount_price().trim(), product.getDiscount_percentage().trim())) {
            // The old price is struck through beside the discounted one.
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountPriceView.setText(product.getDiscount_price());
            // The percentage is appended as given, so "20" is shown as "20% off".
            discountView.setText(product.getDiscount_percentage() + "% off");
        }
        removeButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_remove));
        CommonHelper.applyRegularFont(activity, nameView);
        CommonHelper.applyMediumFont(activity, priceView);
        CommonHelper.applyRegularFont(activity, removeButton);
        CommonHelper.animateView(productLayout);
        CommonHelper.animateView(removeButton);
        // The placeholder shows while loading, and the error drawable replaces the image if the
        // load fails.
        Picasso.with(activity).load(product.getSrc()).placeholder(R.drawable.placeholder).error(R.drawable.error).into(imageView);

        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Naming the wishlist as the source makes ProductActivity take the product off
                // the wishlist once it is added to the cart.
                Intent intent = new Intent(activity, ProductActivity.class);
                Bundle bundle = new Bundle();
                // Passing the combination id lets the product page open on the same combination
                // that was saved in the wishlist.
                bundle.putString(AppConstants.extraProductId, product.getProduct_id());
                bundle.putString(AppConstants.extraProductAttributeId, product.getId_product_attribute());
                bundle.putString(AppConstants.extraLoginSuccessActivityName, activityName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the current host rather than the shared static field, and the
                // tag lets the card be located once the request completes.
                CommonHelper.removeProductFromWishlist(activity.getApplicationContext(), getActivity(),
                        product.getProduct_id(), product.getId_product_attribute(), fragmentTag);
            }
        });
        return view;
    }
}
