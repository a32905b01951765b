package com.jalberio.prestashopgenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.jalberio.prestashopgenericapp.R;

import java.util.ArrayList;

/**
 * Single-choice list of one filter group's values. It starts from each item's selected state; a
 * tap marks that item "1" and every other "0". FilterMenuFragment reads the choice back from the
 * items when the filter is accepted.
 */
public class RadioItemAdapter extends ArrayAdapter<RadioItem> {

    private int rowLayout;
    private ArrayList<RadioItem> items;
    private LayoutInflater inflater;

    public RadioItemAdapter(Context context, int rowLayout, ArrayList<RadioItem> items) {
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
        }
        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
        radioButton.setText(items.get(position).getName());
        // The checked state is set on every bind because recycled rows keep their previous state.
        // "1".equals shows a null value as unchecked.
        radioButton.setChecked("1".equals(items.get(position).getSelected()));
        // The listener is replaced on each bind, so position always refers to the row now shown.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every item first leaves exactly one "1" after a tap.
                for (RadioItem item : items) {
                    item.setSelected("0");
                }
                items.get(position).setSelected("1");
                // Redraws the list so the previously checked button clears.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
