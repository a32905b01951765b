/*
 * Builds one text box per customization field from its arguments and tags each box with the field
 * id and its required flag. The host can then read the values back from the views. The array stays
 * public on the fragment after creation.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.product.Customizable_items;

/**
 * The product's customization fields: one text box per field, tagged
 * "<id_customization_field>_<required>" so that the host finds it when adding to the cart.
 */
public class CustomizationFragment extends Fragment {
    private static FragmentActivity activity;
    /**
     * Null until onCreateView runs; after that it holds the same array the fields were built from,
     * in the same order.
     */
    public Customizable_items[] customizableItems;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CustomizationFragment.activity = (FragmentActivity) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customization, container, false);

        // The argument must be a Customizable_items array; an ArrayList or any other type makes
        // this cast throw.
        customizableItems = (Customizable_items[]) getArguments().getSerializable("customizableItems");

        TextView headingView = (TextView) view.findViewById(R.id.textViewCustomizationHeading);
        LinearLayout fieldsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCustomizationFields);
        headingView.setText(getArguments().getString("headingFragment"));
        CommonHelper.applyRegularFont(activity, headingView);

        for (Customizable_items item : customizableItems) {
            EditText editText = new EditText(activity);
            // A required field is marked with a star after its label.
            editText.setHint(item.getRequired().equalsIgnoreCase("1") ? item.getTitle() + " *" : item.getTitle());
            // The id and the flag are joined with an underscore, for example field id "7" with
            // required "1" gives the tag "7_1", and with required "0" gives "7_0".
            editText.setTag(item.getId_customization_field() + "_" + item.getRequired());
            CommonHelper.applyRegularFont(activity, editText);
            // Each box spans the full width and is stacked in argument order beneath the heading.
            fieldsLayout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        return view;
    }
}
