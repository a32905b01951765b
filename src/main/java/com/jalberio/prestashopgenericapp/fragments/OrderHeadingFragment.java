/*
 * Renders one order summary card from the serialized Order_history passed as "orderDetails". The
 * card shows localized titles, the order number, date, total and status, with the status coloured
 * when a colour is given, plus a reorder button. Tapping the product area opens
 * OrderHistoryDetailsActivity with the order id. The reorder button opens ShoppingBagActivity with
 * the cart and order ids. onCreateView decides whether each tap is bound, from the
 * "fragmentActivity" argument and the order's reorder flag.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.OrderHistoryDetailsActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.ShoppingBagActivity;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.order_history.Order_history;

public class OrderHeadingFragment extends Fragment {
    /**
     * The host this card is attached to.
     */
    private FragmentActivity activity;
    public LinearLayout productDetailsLayout;
    TextView placedOnView, orderIdView, statusView, totalView,orderIdTitleView,
            placedOnTitleView,statusTitleView;
    Order_history order;
    Button reorderButton;
    /**
     * Stays empty unless the "fragmentActivity" argument is given; only an empty value enables the
     * details tap.
     */
    private String sourceActivity="";
    public CardView placeCard;

    /**
     * Binds the product area to open the details screen for this card's order id.
     */
    private void bindDetailsClick() {

        productDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping does nothing on the order details screen, which marks its card "order
                // history", so the details screen is not reopened from itself.
                if (!sourceActivity.equalsIgnoreCase("order history")) {
                    Intent intent = new Intent(activity, OrderHistoryDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraOrderId, order.getOrder_id());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Passes both the cart id and the order id to the shopping bag screen.
     */
    private void bindReorderClick() {
        reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, ShoppingBagActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.extraCartId, order.getCart_id());
                bundle.putString(AppConstants.extraOrderId, order.getOrder_id());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Throws ClassCastException if the host is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_heading_item, container, false);

        // Every field shown below reads from this object, so the argument must be present.
        order = (Order_history) getArguments().getSerializable("orderDetails");

        if(getArguments().containsKey("fragmentActivity")){
            sourceActivity=getArguments().getString("fragmentActivity");
        }

        placedOnView = (TextView) view.findViewById(R.id.textViewPlacedOn);
        orderIdView = (TextView) view.findViewById(R.id.textViewOrderId);
        statusView = (TextView) view.findViewById(R.id.textViewDeliveryStatus);
        orderIdTitleView = (TextView) view.findViewById(R.id.textViewOrderIdTitle);
        placedOnTitleView = (TextView) view.findViewById(R.id.textViewPlacedOnTitle);
        totalView = (TextView) view.findViewById(R.id.textViewOrderTotal);
        statusTitleView = (TextView) view.findViewById(R.id.textViewOrderStatusTitle);

        productDetailsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutOrderProductDetail);
        placeCard = (CardView) view.findViewById(R.id.placeCard);
        reorderButton = (Button) view.findViewById(R.id.buttonReorder);

        // Title labels and button text come from localized strings rather than the layout.
        orderIdTitleView.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_order_ref));
        placedOnTitleView.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_placed));
        statusTitleView.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_status));
        reorderButton.setText(CommonHelper.getLocalizedString(activity, R.string.app_text_reorder));

        CommonHelper.animateView(productDetailsLayout);
        CommonHelper.animateView(reorderButton);

        CommonHelper.applyMediumFont(getActivity().getApplicationContext(), reorderButton);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), statusView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), orderIdView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), placedOnView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), orderIdTitleView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), placedOnTitleView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), totalView);
        CommonHelper.applyRegularFont(getActivity().getApplicationContext(), statusTitleView);

        placedOnView.setText(order.getDate_added());
        orderIdView.setText(order.getOrder_number());
        statusView.setText(order.getStatus());
        //delivery_status_color
        if(order.getStatus_color()!=null && !order.getStatus_color().isEmpty()){
          // An unrecognised colour string, such as a malformed hex value, keeps the layout's colour
          try {
              // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; for example,
              // "#00AA00" turns the status text green.
              statusView.setTextColor(Color.parseColor(order.getStatus_color()));
          } catch (IllegalArgumentException e) {
          }
        }

        // The flag arrives as a string and must be non-null. Only "1" shows and binds the reorder
        // button; any other value removes it with GONE, so it takes no space.
        if (order.getReorder_allowed().equalsIgnoreCase("1")) {
            reorderButton.setVisibility(LinearLayout.VISIBLE);
            bindReorderClick();
        } else {
            reorderButton.setVisibility(LinearLayout.GONE);
        }

        // Cards created without a "fragmentActivity" argument get the details tap; with the
        // argument present, taps on the product area do nothing.
        if (sourceActivity.isEmpty()) {
            bindDetailsClick();
        }
        // A null or blank total hides the total view entirely instead of leaving an empty gap.
        if (order.getTotal() != null && !order.getTotal().trim().isEmpty()) {
            totalView.setVisibility(View.VISIBLE);
            totalView.setText(order.getTotal());
        } else {
            totalView.setVisibility(View.GONE);
            totalView.setText(order.getTotal());
        }
		return view;
	}	
}
