/*
 * Renders a product description and its attribute table from the fragment arguments. The
 * description is store HTML shown through Html.fromHtml. One inflated row is added per map entry.
 * The row whose label equals the localized minimal-quantity text gets its value view tagged so the
 * host can find and update it later. The fonts use the static activity set in onAttach, so
 * attaching must come first.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The product description (store HTML) and a table of its attributes, label and value per row.
 * The minimal quantity's value is tagged "Minimal Quantity" so the host can update it when a
 * combination is chosen.
 */
public class ProductDescriptionFragment extends Fragment {
    /**
     * Shared by all instances and replaced on each attach.
     */
    private static FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ProductDescriptionFragment.activity = (FragmentActivity) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_description, container, false);

        // A HashMap has no defined iteration order, so the rows are not guaranteed to appear in
        // any fixed order.
        HashMap<String, String> attributes = (HashMap<String, String>) getArguments().getSerializable("attributesHashMap");
        String description = getArguments().getString("textDescription");

        TextView headingView = (TextView) view.findViewById(R.id.textViewDescriptionHeading);
        TextView descriptionView = (TextView) view.findViewById(R.id.textViewDescription);
        LinearLayout attributesLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAttributes);

        headingView.setText(getArguments().getString("headingFragment"));
        descriptionView.setText(Html.fromHtml(description));
        CommonHelper.applyRegularFont(activity, headingView);
        CommonHelper.applyRegularFont(activity, descriptionView);

        // Matching uses the label in the current language, so the tag is set only when the
        // attribute key arrives in that same language.
        String minimalQuantityLabel = CommonHelper.getLocalizedString(activity, R.string.app_text_minimal_quantity);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            // The row is inflated against attributesLayout without being attached, so it takes
            // that parent's layout params, and addView below then adds it exactly once.
            View row = inflater.inflate(R.layout.item_product_attribute, attributesLayout, false);
            TextView labelView = (TextView) row.findViewById(R.id.textViewAttributeName);
            TextView valueView = (TextView) row.findViewById(R.id.textViewAttributeValue);
            labelView.setText(attribute.getKey());
            valueView.setText(attribute.getValue());
            if (attribute.getKey().equals(minimalQuantityLabel)) {
                valueView.setTag("Minimal Quantity");
            }
            CommonHelper.applyRegularFont(activity, labelView);
            CommonHelper.applyRegularFont(activity, valueView);
            attributesLayout.addView(row);
        }

        return view;
    }
}
