/*
 * Shows one product option as a heading and a button whose label starts as the popup heading.
 * Tapping the button builds a single-choice dialog from the items passed in the arguments and
 * pre-checks the value already chosen. Picking a row stores that item's id, puts its label on the
 * button and asks ProductActivity to recompute the combination. onAttach must run before
 * onCreateView, because the dialog, fonts and animation all use the static activity field it sets.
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
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalberio.prestashopgenericapp.ProductActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.product.Items;

/**
 * One product option (e.g. size): its heading and a selector that opens a chooser of the
 * option's values. The host reads the chosen value id back from selectedValueId.
 */
public class OptionFragment extends Fragment {
    /**
     * Static, so every instance shares it; each attach overwrites it with the newest host.
     */
    private static FragmentActivity activity;
    /** Id of the chosen value; "" until the user picks one. */
    public String selectedValueId = "";
    /** Tapping it (or performClick) opens the chooser. */
    public View optionSelector;
    Items[] items;
    String headingPopup;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        OptionFragment.activity = (FragmentActivity) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option, container, false);

        // The host must supply "optionItems", "headingPopup" and "headingFragment"; the order of
        // the items array sets the order of the dialog rows.
        items = (Items[]) getArguments().getSerializable("optionItems");
        headingPopup = getArguments().getString("headingPopup");

        TextView headingView = (TextView) view.findViewById(R.id.textViewOptionHeading);
        final Button selectorButton = (Button) view.findViewById(R.id.buttonOptionSelector);
        optionSelector = selectorButton;

        headingView.setText(getArguments().getString("headingFragment"));
        selectorButton.setText(headingPopup);
        CommonHelper.applyRegularFont(activity, headingView);
        CommonHelper.applyRegularFont(activity, selectorButton);
        CommonHelper.animateView(selectorButton);

        selectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] labels = new String[items.length];
                // Stays -1 when no item id matches selectedValueId, so the dialog opens with
                // nothing checked. For example, with item ids "5" and "7" and a stored id of "7",
                // this becomes 1.
                int selected = -1;
                for (int i = 0; i < items.length; i++) {
                    labels[i] = items[i].getValue();
                    if (selectedValueId.equals(items[i].getId())) {
                        selected = i;
                    }
                }

                new MaterialDialog.Builder(activity)
                        .title(headingPopup)
                        .items(labels)
                        .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which indexes labels, which was filled in the same order as
                                // items, so items[which] is the tapped value. The id is set before
                                // updateCombination is called, so the host reads the new choice.
                                selectedValueId = items[which].getId();
                                selectorButton.setText(items[which].getValue());
                                ((ProductActivity) getActivity()).updateCombination();
                                dialog.dismiss();
                                return true;
                            }
                        })
                        .show();
            }
        });

        return view;
    }
}
