/*
 * Shows the shipping choices at checkout in a list sized to its content. onCreateView reads a
 * message, an availability flag, the default shipping code and a Shipping_methods array from its
 * arguments. When the flag is "1" and methods exist, each method becomes a SettingEntry, enabled
 * only if its code matches the default, and the no-shipping message is hidden. Otherwise the
 * message is shown, in the in-stock color when the flag is "1", else in the out-of-stock color.
 * setListViewHeightToContent then sets the list height to the sum of its item and divider heights.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.SettingEntry;
import com.jalberio.prestashopgenericapp.classes.ShippingOptionAdapter;
import com.jalberio.prestashopgenericapp.models.checkout.Shipping_methods;

import java.util.ArrayList;

public class CheckoutShippingFragment extends Fragment {
    public ListView listView;
    Context context;
    Shipping_methods[] shippingMethods;
    /**
     * These start as "", so a missing argument leaves an empty value.
     */
    public String shippingMessage = "";
    public String shippingAvailable = "";
    public String defaultShipping = "";
    private LinearLayout noShippingLayout;
    private TextView noShippingMessage;

    public CheckoutShippingFragment() {
        // Required empty public constructor
    }

    /**
     * Lets the list show every row without scrolling. For example, 3 rows of 40px with a 1px
     * divider give 120 + 2 = 122px. With no adapter it returns false and leaves the height
     * unchanged.
     */
    public static boolean setListViewHeightToContent(ListView listView) {
        ListAdapter listviewadapter = listView.getAdapter();
        if (listviewadapter != null) {
            int numberOfItems = listviewadapter.getCount();
            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A new view is built for each position, since no view is passed in for reuse.
                View item = listviewadapter.getView(itemPos, null, listView);
                // Each row is measured with no width or height limit, so it reports its natural
                // height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }
            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers count only between rows; with zero rows the height becomes 0.
            params.height = totalItemsHeight + totalDividersHeight;

            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity serves as the context for the adapter and colors.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checkout_radio_button, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        noShippingMessage = (TextView) view.findViewById(R.id.textBoxNoShippingMessage);
        noShippingLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoShippingMessage);
        ArrayList<SettingEntry> shippingOptionList = new ArrayList<>();
        if (getArguments().containsKey("shippingMessage")) {
            shippingMessage = getArguments().getString("shippingMessage");
        }
        if (getArguments().containsKey("shippingAvailable")) {
            shippingAvailable = getArguments().getString("shippingAvailable");
        }
        if (getArguments().containsKey("defaultShipping")) {
            defaultShipping = getArguments().getString("defaultShipping");
        }
        // When the flag is not "1", the length check is skipped, so a missing array is read only
        // when shipping is available.
        shippingMethods = (Shipping_methods[]) getArguments().getSerializable("shippingMethods");
        if (shippingAvailable.equalsIgnoreCase("1") && shippingMethods.length > 0) {
            for (Shipping_methods shippingOption : shippingMethods) {
                SettingEntry setting = new SettingEntry();
                setting.setKey(shippingOption.getName());
                setting.setValue(shippingOption.getCode());
                setting.setLabel(shippingOption.getPrice());
                setting.setHint(shippingOption.getDelay_text());
                // The method's code is trimmed and compared to the default ignoring case; every
                // method whose code matches is enabled.
                if (shippingOption.getCode().trim().equalsIgnoreCase(defaultShipping)) {
                    setting.setEnabled(true);
                } else {
                    setting.setEnabled(false);
                }
                shippingOptionList.add(setting);
            }
            noShippingLayout.setVisibility(LinearLayout.GONE);
        } else {

            noShippingMessage.setText(shippingMessage);
            noShippingLayout.setVisibility(LinearLayout.VISIBLE);
            // Flag "1" with no methods still means shipping is offered, so the message gets the
            // in-stock color.
            if (shippingAvailable.equalsIgnoreCase("1")) {
                noShippingMessage.setTextColor(ContextCompat.getColor(context, R.color.in_stock_color));
            } else {
                noShippingMessage.setTextColor(ContextCompat.getColor(context, R.color.out_of_stock_color));
            }
        }
        // The adapter is set even when the list is empty, so the height is computed as 0.
        ShippingOptionAdapter adapter = new ShippingOptionAdapter(context, R.layout.list_checkout_radiobutton_row,
                shippingOptionList);
        listView.setAdapter(adapter);
        setListViewHeightToContent(listView);
        return view;
    }
}
