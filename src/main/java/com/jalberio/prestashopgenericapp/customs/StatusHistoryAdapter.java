/*
 * Shows an order's status history as rows of a date and a status text, with the status coloured by
 * the colour string that its history entry carries. Rows are inflated once, their views kept in a
 * holder in the tag, and rebound on every getView call.
 */
package com.jalberio.prestashopgenericapp.customs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.models.order_history_details.Status_history;

import java.util.List;

public class StatusHistoryAdapter extends ArrayAdapter<Status_history> {


    private Context context;
    private List<Status_history> statusList;
    private LayoutInflater inflater;


    public StatusHistoryAdapter(Context context, int resource, List<Status_history> statuses) {
        // The row layout is fixed to list_status_history_row, whatever resource is passed.
        super(context, R.layout.list_status_history_row, statuses);

        this.context = context;
        this.statusList = statuses;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StatusViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new StatusViewHolder();
            convertView = inflater.inflate(R.layout.list_status_history_row, parent, false);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.textBoxDate);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.textBoxStatus);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StatusViewHolder) convertView.getTag();
        }

        // The date and the status are shown as the model gives them, without formatting.
        viewHolder.dateView.setText(statusList.get(position).getHistory_date());
        viewHolder.statusView.setText(statusList.get(position).getOrder_status());
        statusList.get(position).getStatus_color();
        // The row layout's colour, unless the status gives one that parseColor can read, so a
        // recycled row does not keep the last colour it had.
        viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.dark_black));
        // A null or blank colour skips parsing and keeps the default. After trimming,
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and some colour names.
        if(statusList.get(position).getStatus_color() != null
                && !statusList.get(position).getStatus_color().trim().isEmpty()) {
            try {
                viewHolder.statusView.setTextColor(Color.parseColor(statusList.get(position).getStatus_color().trim() ));
            } catch (IllegalArgumentException e) {
                // A colour it cannot read, such as a value without a leading '#', keeps the default
            }
        }

        return convertView;
    }

    /**
     * Caches a row's views so that getView skips the findViewById lookups when a row is recycled.
     */
    private class StatusViewHolder {
        TextView dateView;
        TextView statusView;
        LinearLayout layout;

    }
}
