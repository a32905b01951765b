package com.jalberio.prestashopgenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.models.checkout.Product_shipping;
import com.jalberio.prestashopgenericapp.models.checkout.Shipping_option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The review screen's list of products, each row with its own radio list of shipping options
 * (ShippingOptionAdapter2). The context must be the ReviewCheckoutActivity, which the option rows
 * call back when a choice changes.
 */
public class ShippingListAdapter extends ArrayAdapter<Product_shipping> {

    private Context context;
    private List<Product_shipping> rows;
    private LayoutInflater inflater;
    private int resourceId;

    public ShippingListAdapter(Context context, int resourceId, List<Product_shipping> rows) {
        super(context, resourceId, rows);
        this.context = context;
        this.resourceId = resourceId;
        this.rows = rows;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
        }
        Product_shipping row = rows.get(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.textViewProductName);
        nameText.setText(row.getName());
        CommonHelper.applyRegularFont(context, nameText);

        // The options are rebuilt from the row on every bind, so the checked one always follows
        // the row's default_shipping_id.
        List<ShippingOption> options = new ArrayList<>();
        for (Shipping_option item : row.getShipping_options()) {
            ShippingOption option = new ShippingOption();
            // Every option of a row carries the row's product id as its key.
            option.setOptionKey(row.getProduct_id());
            option.setOptionName(item.getName());
            option.setShippingId(item.getShipping_id());
            option.setOptionValue(item.getPrice());
            option.setDelayTime(item.getDelay_text());
            // If no option's id matches default_shipping_id, no option shows checked.
            option.setSelected(item.getShipping_id().equals(row.getDefault_shipping_id()));
            options.add(option);
        }
        ShippingOptionAdapter2 optionAdapter = new ShippingOptionAdapter2(context, R.layout.list_checkout_radiobutton_row, position, options, this);
        LinearLayout optionsLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutShippingOptions);
        // A recycled row still holds the previous product's option views. Without clearing them,
        // options would pile up on every bind.
        optionsLayout.removeAllViews();
        for (int i = 0; i < optionAdapter.getCount(); i++) {
            // Options go into a plain LinearLayout inside the row, so each is built fresh with no
            // recycling.
            optionsLayout.addView(optionAdapter.getView(i, null, optionsLayout));
        }
        return convertView;
    }

    /**
     * Stores every product's current choice in the shared shipping params (product id -> shipping
     * id), which are sent as pp_shippings.
     */
    public void onShippingMethodChanged() {
        // Writes every product's current default_shipping_id, not only the changed one. Callers
        // must update the row before calling. Entries for products not in this list are kept.
        GlobalClass globalState = (GlobalClass) context.getApplicationContext();
        HashMap<String, String> params = globalState.getShippingParams();
        for (Product_shipping row : rows) {
            params.put(row.getProduct_id(), row.getDefault_shipping_id());
        }
        // Stores the same map back, because getShippingParams already returned the shared map.
        globalState.setShippingParams(params);
    }
}
