/*
 * Renders each filter menu entry as a row from list_row_filter_left_menu, showing the entry's name
 * and, when its count is above zero, a count badge. Rows are recycled through a view holder kept
 * in each row's tag.
 */
package com.jalberio.prestashopgenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.fragments.FilterMenuFragment;

import java.util.List;

public class FilterMenuAdapter extends ArrayAdapter<FilterMenuFragment.FilterItem>{

    private Context context;
    private List<FilterMenuFragment.FilterItem> items;
    private LayoutInflater inflater;

    public static boolean badgeEnabled = true;

    public FilterMenuAdapter(Context context, int resourceId, List<FilterMenuFragment.FilterItem> items) {
        super(context, R.layout.list_row_filter_left_menu, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class FilterMenuViewHolder {
        TextView nameText;
        TextView badgeText;
        LinearLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FilterMenuViewHolder holder;

        // A new row is inflated and its child views are looked up once, then cached in the tag; a
        // recycled convertView hands back that cached holder, so findViewById is not repeated.
        if (convertView == null) {
            holder =  new FilterMenuViewHolder();
            convertView = inflater.inflate(R.layout.list_row_filter_left_menu, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.textViewNameOfMenu);
            holder.badgeText = (TextView) convertView.findViewById(R.id.textViewItemBadge);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(holder);
        } else {
            holder  = (FilterMenuViewHolder) convertView.getTag();
        }
        
        // Both branches set visibility and text, because a recycled row still shows the badge of
        // the item it displayed before. Example: count 3 shows a visible "3"; a count of 0 or
        // below hides the badge and resets its text to "0".
        if(items.get(position).getCount() >0) {
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.badgeText.setText(String.valueOf(items.get(position).getCount()));
        } else {
            holder.badgeText.setVisibility(View.GONE);
            holder.badgeText.setText("0");
        }

        holder.nameText.setText(items.get(position).getName());

        if(holder.badgeText!=null) {
            // The regular font is applied on every bind, to new and recycled rows alike.
            CommonHelper.applyRegularFont(context, holder.badgeText);
        }

        return convertView;
    }
}
