/*
 * Shows the shipping options of one parent row as radio-button rows and keeps a single option
 * selected. A tap on a radio button or its row clears the old choice, marks the new one, records
 * its shipping id under its option key in the application's shipping params, sets it as the parent
 * item's default shipping id, refreshes the parent adapter and asks ReviewCheckoutActivity to
 * reload totals. The Context passed in must be that activity, and its application context must be
 * a GlobalClass, since both are cast.
 */
package com.jalberio.prestashopgenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.ReviewCheckoutActivity;

import java.util.HashMap;
import java.util.List;

public class ShippingOptionAdapter2 extends ArrayAdapter<ShippingOption> {


    GlobalClass globalState;
    ShippingListAdapter parentAdapter;

    private Context context;
    private List<ShippingOption> items;
    private LayoutInflater inflater;
    private RadioButton selectedRadioButton;
    private int selectedPosition = -1;// no selection by default
    private int parentPosition;

    public ShippingOptionAdapter2(Context context, int resourceId, int parentPosition, List<ShippingOption> items, ShippingListAdapter parentAdapter) {
        super(context, R.layout.list_checkout_radiobutton_row, items);
        this.context = context;
        this.globalState = (GlobalClass) context.getApplicationContext();
        this.items = items;
        this.parentPosition = parentPosition;
        this.parentAdapter = parentAdapter;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ShippingOptionViewHolder {
        TextView nameText;
        TextView valueText;
        TextView delayText;
        RadioButton radioButton;
        LinearLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ShippingOptionViewHolder holder;

        if (convertView == null) {
            holder = new ShippingOptionViewHolder();
            convertView = inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.textBoxName);
            holder.valueText = (TextView) convertView.findViewById(R.id.textBoxValue);
            holder.delayText = (TextView) convertView.findViewById(R.id.textBoxDelayTime);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);

            convertView.setTag(holder);
        } else {
            holder = (ShippingOptionViewHolder) convertView.getTag();
        }

        final HashMap<String, String> params = globalState.getShippingParams();

        // Only the first selected item met while binding becomes the current choice, because the
        // check needs selectedRadioButton to still be null.
        if(items.get(position).isSelected() && selectedRadioButton == null){
            selectedPosition = position;
            selectedRadioButton = holder.radioButton;
        }

        // The checked state is set from the model on every bind, because a recycled row would
        // otherwise keep the check of the item it showed before.
        holder.radioButton.setChecked(items.get(position).isSelected());
        holder.nameText.setText(items.get(position).getOptionName());
        holder.valueText.setText(items.get(position).getOptionValue());
        holder.delayText.setText(items.get(position).getDelayTime());
        CommonHelper.applyRegularFont(context, holder.nameText);

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old choice is cleared in both the view and the model only when it is a
                // different row; notifyDataSetChanged then rebinds the rows so each radio button
                // matches its item's flag.
                if(selectedRadioButton != null && position != selectedPosition){
                    selectedRadioButton.setChecked(false);
                    items.get(selectedPosition).setSelected(false);
                    notifyDataSetChanged();
                }

                items.get(position).setSelected(true);
                selectedPosition = position;
                selectedRadioButton = (RadioButton) v;

                // Writing under the option key replaces any earlier id for that key: an option
                // with key "k" and shipping id "5" leaves the params with "k" mapped to "5".
                params.put(items.get(position).getOptionKey(), items.get(position).getShippingId());
                globalState.setShippingParams(params);

                parentAdapter.getItem(parentPosition).setDefault_shipping_id(items.get(position).getShippingId());
                parentAdapter.notifyDataSetChanged();
                parentAdapter.onShippingMethodChanged();
                ((ReviewCheckoutActivity) context).loadTotalDetails("pp_shipping_method");

            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row forwards its tap as a click on its first child, cast to RadioButton, so
                // the layout must keep the radio button as the container's first child or the cast
                // fails.
                LinearLayout ll = (LinearLayout) view;
                RadioButton rb = (RadioButton) ll.getChildAt(0);
                rb.performClick();
            }
        });

        return convertView;
    }
}
