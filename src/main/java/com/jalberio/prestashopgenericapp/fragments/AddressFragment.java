/*
 * Builds one address card from the serialized address in its arguments and, depending on the
 * "fragmentActivity" mode, wires it for selection, editing or neither. onAttach stores the host in
 * a static field shared by every card, and onCreateView reads the mode, picks the argument key,
 * fills the name, details and phone views through join, then binds the click handlers. In
 * selectable modes a tap writes the card's tag into ShippingAddressActivity, and onResume on every
 * card compares against that tag, so only one radio stays checked. Edit mode writes the tag into
 * OrderHistoryActivity instead, so the host must be that class in that mode.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.AddNewShippingAddress;
import com.jalberio.prestashopgenericapp.OrderHistoryActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.ReviewCheckoutActivity;
import com.jalberio.prestashopgenericapp.ShippingAddressActivity;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;

/**
 * One address card. The "fragmentActivity" argument sets what it does: "Order History" shows it
 * read-only; "Shipping Address" / "Billing Address" (the address list) make it selectable, and picking
 * it continues to the review with its id; "OrderHistoryShippingAddress" (the account page) adds an
 * Edit button that opens the address form on it.
 */
public class AddressFragment extends Fragment {

    /**
     * Static, so it holds the last attached host for every card; the intents and localized strings
     * below use it, not getActivity().
     */
    private static FragmentActivity activity;
    /**
     * Stays "" when the arguments lack the key, which matches no mode, so the card gets neither
     * the radio nor the edit button.
     */
    private String sourceActivity = "";
    /**
     * Read again by the click handlers at click time, so they send this card's id, not the id of
     * whichever card was built last.
     */
    private Shipping_address address;
    LinearLayout addressLayout;
    RadioButton selectRadio;
    TextView nameView, detailsView, phoneView;
    Button editButton;

    // Joins the non-empty parts with the separator
    private static String join(String separator, String... parts) {
        // Empty, blank and null parts are skipped and kept parts are trimmed, e.g. join(", ", "x",
        // "", null, " y ") gives "x, y"; all parts empty gives "".
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                // The separator goes in only once something is already written, so a skipped first
                // part leaves no leading separator.
                text.append(text.length() > 0 ? separator : "").append(part.trim());
            }
        }
        return text.toString();
    }

    /**
     * Compared ignoring case; onCreateView and onResume both use this test, so the radio is only
     * ever shown and refreshed in the same two modes.
     */
    private boolean isSelectable() {
        return sourceActivity.equalsIgnoreCase("Shipping Address") || sourceActivity.equalsIgnoreCase("Billing Address");
    }

    // Mark this card as the host's selected address and go on to the review with it
    private void bindSelectClick() {
        // One listener serves both the whole card and its radio button, so a tap on either selects
        // the card.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShippingAddressActivity) getActivity()).selectedAddressTag = getTag();
                // The tag stored on the host just before this is what onResume checks on every
                // card when the user comes back from the review.
                selectRadio.setChecked(true);

                // Each tap sends exactly one address id: under the billing key in billing mode,
                // otherwise under the shipping key.
                Intent intent = new Intent(activity, ReviewCheckoutActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.extraShippingToReviewCheckout, "1");
                if (sourceActivity.equalsIgnoreCase("Billing Address")) {
                    bundle.putString(AppConstants.extraBillingAddressId, address.getId_shipping_address());
                } else {
                    bundle.putString(AppConstants.extraShippingAddressId, address.getId_shipping_address());
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        addressLayout.setOnClickListener(listener);
        selectRadio.setOnClickListener(listener);
    }

    // Open the address form on this address, back to the account page after saving
    private void bindEditClick() {
        // The host must be OrderHistoryActivity in this mode, or the cast in the handler fails at
        // tap time.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OrderHistoryActivity) getActivity()).selectedFragmentTag = getTag();

                Intent intent = new Intent(activity, AddNewShippingAddress.class);
                Bundle bundle = new Bundle();
                // The form gets both the id and the whole address object, plus the mode that sends
                // it back to the account page.
                bundle.putString("fragmentActivity", "OrderHistoryShippingAddress");
                bundle.putString(AppConstants.extraAddressId, address.getId_shipping_address());
                bundle.putSerializable(AppConstants.extraShippingAddressDetails, address);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity; any other Activity makes this cast throw at attach
        // time.
        AddressFragment.activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address, container, false);

        // Assumes the fragment was created with an arguments Bundle; without one, getArguments()
        // is null and this line throws.
        if (getArguments().containsKey("fragmentActivity")) {
            sourceActivity = getArguments().getString("fragmentActivity");
        }
        // The address list passes a billing address under its own key
        address = (Shipping_address) getArguments().getSerializable(
                sourceActivity.equalsIgnoreCase("Billing Address") ? "billingAddress" : "shippingAddress");

        addressLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAddress);
        selectRadio = (RadioButton) view.findViewById(R.id.radioButtonSelectAddress);
        nameView = (TextView) view.findViewById(R.id.textViewAddressName);
        detailsView = (TextView) view.findViewById(R.id.textViewAddressDetails);
        phoneView = (TextView) view.findViewById(R.id.textViewAddressPhone);
        editButton = (Button) view.findViewById(R.id.buttonEditAddress);

        CommonHelper.applyMediumFont(getActivity().getApplicationContext(), nameView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), detailsView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), phoneView);

        // A missing last name just leaves the first name, with no trailing space.
        nameView.setText(join(" ", address.getFirstname(), address.getLastname()));
        // Postcode and city share one line, and state and country share another; an empty inner
        // join drops its whole line. For example, an empty company, address_1 "1 Main St", a null
        // address_2, postcode "12345", city "Springfield", an empty state and country "X" give "1
        // Main St\n12345 Springfield\nX".
        detailsView.setText(join("\n", address.getCompany(), address.getAddress_1(), address.getAddress_2(),
                join(" ", address.getPostcode(), address.getCity()), join(", ", address.getState(), address.getCountry())));
        phoneView.setText(join(", ", address.getPhone(), address.getMobile_no()));

        // The two branches are exclusive; any other mode adds no click handling and leaves the
        // radio and the edit button as the layout declares them.
        if (isSelectable()) {
            selectRadio.setVisibility(View.VISIBLE);
            CommonHelper.animateView(addressLayout);
            bindSelectClick();
        } else if (sourceActivity.equalsIgnoreCase("OrderHistoryShippingAddress")) {
            // The edit label is fetched through the static host, so it follows that activity's
            // localization.
            editButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_address_edit));
            editButton.setVisibility(View.VISIBLE);
            CommonHelper.animateView(editButton);
            CommonHelper.applyButtonBackgroundDrawable(activity, editButton);
            bindEditClick();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's selectedAddressTag names the selected card (the first one until another is picked)
        if (isSelectable()) {
            // Runs on every resume, so returning from the review re-checks only the card whose tag
            // matches. String.valueOf turns a null tag into "null" instead of throwing.
            selectRadio.setChecked(String.valueOf(getTag()).equals(((ShippingAddressActivity) getActivity()).selectedAddressTag));
        }
    }
}
