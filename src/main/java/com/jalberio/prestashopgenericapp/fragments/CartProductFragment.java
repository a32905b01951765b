/*
 * Draws one cart line from a serialized Products object. When the mode is not review, it routes
 * the quantity and remove buttons to methods on the host ShoppingBagActivity. Any mode other than
 * "Review Checkout" casts the host to ShoppingBagActivity when a button is tapped, so that host is
 * required for editable lines. The line never changes its own text; a new quantity appears only
 * once the host rebuilds it.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.ShoppingBagActivity;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.cart.Attributes;
import com.jalberio.prestashopgenericapp.models.cart.Products;
import com.squareup.picasso.Picasso;

/**
 * One cart or order line: image, name, chosen attributes, quantity, unit price and line total.
 * Read-only in "Review Checkout" mode; otherwise it is hosted by ShoppingBagActivity and its
 * buttons change the quantity or remove the line there.
 */
public class CartProductFragment extends Fragment {
    /**
     * Static, so it holds the last attached activity, shared by every line.
     */
    private static FragmentActivity activity;
    /**
     * Captured by the button listeners and passed whole to the host, which identifies the line by
     * this object.
     */
    Products product;

    @Override
    public void onAttach(Activity activity) {
        CartProductFragment.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_product, container, false);
        product = (Products) getArguments().getSerializable("productInfo");
        // The constant is written first, so a missing mode argument gives false and the line
        // becomes editable rather than throwing.
        boolean reviewMode = "Review Checkout".equalsIgnoreCase(getArguments().getString("fragmentActivity"));

        ImageView productImage = (ImageView) view.findViewById(R.id.imageViewProduct);
        TextView nameView = (TextView) view.findViewById(R.id.textViewProductName);
        TextView attributesView = (TextView) view.findViewById(R.id.textViewAttributes);
        TextView priceView = (TextView) view.findViewById(R.id.textViewPrice);
        TextView stockView = (TextView) view.findViewById(R.id.textViewStock);
        TextView quantityView = (TextView) view.findViewById(R.id.textViewQuantity);
        TextView totalView = (TextView) view.findViewById(R.id.textViewTotal);
        Button lessButton = (Button) view.findViewById(R.id.buttonLessQuantity);
        Button moreButton = (Button) view.findViewById(R.id.buttonMoreQuantity);
        Button removeButton = (Button) view.findViewById(R.id.buttonRemoveProduct);

        // With a null or empty image source, the image view keeps whatever the layout gives it,
        // since Picasso is never called.
        if (product.getSrc() != null && !product.getSrc().isEmpty()) {
            Picasso.with(activity).load(product.getSrc()).into(productImage);
        }
        nameView.setText(product.getName());
        // Attributes read as "Size: M, Color: White"; a line without any hides the row.
        StringBuilder attributes = new StringBuilder();
        if (product.getAttributes() != null) {
            for (Attributes attribute : product.getAttributes()) {
                if (attributes.length() > 0) {
                    attributes.append(", ");
                }
                attributes.append(attribute.getName()).append(": ").append(attribute.getValue());
            }
        }
        attributesView.setText(attributes.toString());
        attributesView.setVisibility(attributes.length() > 0 ? View.VISIBLE : View.GONE);
        priceView.setText(product.getPrice());
        quantityView.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_cart_quantity) + ": " + product.getQuantity());
        totalView.setText(product.getTotal());
        // Only the exact string "0" counts as out of stock; any other value, including null,
        // leaves the stock row as the layout declares it.
        if ("0".equals(product.getStock())) {
            stockView.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_outstock));
            stockView.setVisibility(View.VISIBLE);
        }
        removeButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_cart_remove));
        CommonHelper.applyMediumFont(activity, nameView);
        CommonHelper.applyRegularFont(activity, attributesView);
        CommonHelper.applyRegularFont(activity, priceView);
        CommonHelper.applyRegularFont(activity, quantityView);
        CommonHelper.applyRegularFont(activity, totalView);

        if (reviewMode) {
            lessButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        } else {
            // The quantity is parsed once, when the view is built. A non-numeric quantity throws
            // NumberFormatException here, but only in editable mode. Each tap asks for this
            // snapshot plus or minus one. With quantity "2", less asks for 1 and more asks for 3.
            // Two taps on less before a rebuild both ask for 1. At quantity 1, less asks for 0,
            // and the host decides what that means.
            final int quantity = Integer.parseInt(product.getQuantity());
            lessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShoppingBagActivity) getActivity()).updateQuantity(product, quantity - 1);
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShoppingBagActivity) getActivity()).updateQuantity(product, quantity + 1);
                }
            });
            // Removal hands the host the same product object that the quantity buttons use.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShoppingBagActivity) getActivity()).removeProduct(product);
                }
            });
        }
        return view;
    }
}
