/*
 * Lists payment methods as radio rows and keeps one of them selected by writing the choice into
 * each method's is_default flag. getView checks a row's radio from that flag and records the
 * position and radio of a default method. A click clears the previous method's flag, unchecks its
 * radio and asks for a redraw before marking the new method. A click anywhere on a row is
 * forwarded to its radio.
 */
package com.jalberio.prestashopgenericapp.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.Payment.Payment_methods;

import java.util.List;

public class PaymentMethodAdapter extends ArrayAdapter<Payment_methods> {


    private Context context;
    GlobalClass globalApp;
    private List<Payment_methods> payments;
    /**
     * -1 means no method is selected yet; the method that starts out default is tracked here.
     */
    private int selectedPosition = -1;
    /**
     * The radio of the selected row, or null until a default method is bound or a radio is
     * clicked.
     */
    private RadioButton selectedRadio;
    private LayoutInflater inflater;

    public PaymentMethodAdapter(Context context, int resource, List<Payment_methods> payments) {
        // The row layout is fixed to list_checkout_radiobutton_row, whatever resource is passed.
        super(context, R.layout.list_checkout_radiobutton_row, payments);

        this.context = context;
        globalApp = (GlobalClass) getContext().getApplicationContext();
        this.payments = payments;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PaymentViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PaymentViewHolder();
            convertView = inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textBoxName);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.textBoxValue);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PaymentViewHolder) convertView.getTag();
        }

        viewHolder.radioButton.setChecked(payments.get(position).getConfigurations().is_default());
        if (payments.get(position).getConfigurations().is_default()) {
            // With several methods flagged default, the last one bound becomes the recorded
            // selection.
            selectedPosition = position;
            selectedRadio = viewHolder.radioButton;
        }
        viewHolder.nameView.setText(payments.get(position).getPayment_method_name());
        viewHolder.valueView.setText(payments.get(position).getPayment_method_code());

        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedRadio != null) {

                    // Example: with method 0 selected, a click on row 2 unchecks 0, clears its
                    // flag and asks for a redraw, then sets the flag of 2. Clicking row 0 again
                    // while it is selected skips this block and only sets its flag once more.
                    if(position != selectedPosition ) {
                        selectedRadio.setChecked(false);
                        payments.get(selectedPosition).getConfigurations().setIs_default(false);
                        // The redraw rebinds every visible radio from the flags, so recycled rows
                        // show the current choice.
                        PaymentMethodAdapter.this.notifyDataSetChanged();
                    }
                }
                payments.get(position).getConfigurations().setIs_default(true);
                selectedPosition = position;
                selectedRadio = (RadioButton) v;


            }
        });

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout listRow = (LinearLayout) v;
                // The row's first child must be the RadioButton, or this cast throws
                // ClassCastException.
                RadioButton radioButton = (RadioButton) listRow.getChildAt(0);
                radioButton.performClick();

            }
        });

        return convertView;
    }

    private class PaymentViewHolder {
        TextView nameView;
        TextView valueView;
        RadioButton radioButton;
        LinearLayout layout;

    }
}
