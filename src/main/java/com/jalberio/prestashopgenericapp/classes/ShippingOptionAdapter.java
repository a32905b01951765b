/*
 * Binds each SettingEntry to a reused row through a cached view holder. On a tap, it rewrites
 * every entry's enabled flag and asks ReviewCheckoutActivity to recompute the totals, so the
 * context passed in must be that activity. A tap on the row is forwarded to the radio button, so
 * both paths run the same listener.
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

import java.util.List;

/**
 * Radio list of the order's shipping methods. At most one is chosen at a time; the choice is kept
 * in each entry's enabled flag, where the review screen reads it.
 */
public class ShippingOptionAdapter extends ArrayAdapter<SettingEntry> {

    private Context context;
    private List<SettingEntry> items;
    private LayoutInflater inflater;

    /**
     * Always inflates list_checkout_radiobutton_row, the layout whose ids the holder looks up.
     * items is kept by reference, so flags changed on a tap show in the caller's list.
     */
    public ShippingOptionAdapter(Context context, int resourceId, List<SettingEntry> items) {
        super(context, R.layout.list_checkout_radiobutton_row, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the row's views in its tag so a recycled row skips the findViewById lookups.
     */
    private class SettingViewHolder {
        TextView nameText;
        TextView valueText;
        TextView delayText;
        RadioButton radioButton;
        LinearLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SettingViewHolder holder;
        if (convertView == null) {
            holder = new SettingViewHolder();
            convertView = inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.textBoxName);
            holder.valueText = (TextView) convertView.findViewById(R.id.textBoxValue);
            holder.delayText = (TextView) convertView.findViewById(R.id.textBoxDelayTime);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled row still shows the previous entry's check state.
        holder.radioButton.setChecked(items.get(position).isEnabled());
        holder.nameText.setText(items.get(position).getKey());
        holder.valueText.setText(items.get(position).getLabel());
        holder.delayText.setText(items.get(position).getHint());
        CommonHelper.applyRegularFont(context, holder.nameText);

        // A new listener replaces the old one on each bind, so the captured position matches the
        // entry now shown.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with three entries and the second enabled, tapping the third clears all
                // three, enables the third, and the redraw unchecks the second's button. Tapping
                // the already chosen entry still reloads the totals.
                for (SettingEntry entry : items) {
                    entry.setEnabled(false);
                }
                items.get(position).setEnabled(true);
                notifyDataSetChanged();
                // The totals are redrawn with the picked method, as for a product's pick
                ((ReviewCheckoutActivity) context).loadTotalDetails("shipping_method");
            }
        });

        // performClick on the radio button runs its listener above, so a tap anywhere in the row
        // picks that entry.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the radio button is the row's first child
                RadioButton rb = (RadioButton) ((LinearLayout) view).getChildAt(0);
                rb.performClick();
            }
        });

        return convertView;
    }
}
