/*
 * Shows product RecordDetails as grid cells from expandable_grid_item, each with a Picasso-loaded
 * image, name, price, optional discount, new and on-sale badges, and a slide-up action panel with
 * cart and wishlist controls. Holders are recycled, so binding sets every text, colour, size and
 * visibility it may change, in both branches of each condition. The adapter-level fields
 * expandedLayout and expandedImage are shared by all cells and track the panel opened last, so
 * opening a panel in one cell closes the one open in another. Tapping the image or a cart control
 * starts ProductActivity with the product id. A wishlist control adds the product when the user is
 * logged in and otherwise opens login first.
 */
package com.jalberio.prestashopgenericapp.customs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.LoginSignupActivity;
import com.jalberio.prestashopgenericapp.ProductActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RecordDetails;
import com.jalberio.prestashopgenericapp.classes.SquareImageView;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class ProductGridAdapter extends RecyclerView.Adapter {
    /**
     * Used for resources, fonts, preferences and Picasso, and cast to GlobalClass, so it must be
     * the application's GlobalClass instance.
     */
    private final Context appContext;
    /**
     * Every startActivity call goes through this context without FLAG_ACTIVITY_NEW_TASK, so it
     * needs to be an Activity.
     */
    private final Context launchContext;
    List<RecordDetails> items;
    /**
     * The panel and image of the cell whose menu icon was tapped last; null until the first tap,
     * and shared across all holders.
     */
    RelativeLayout expandedLayout;
    ImageView expandedImage;
    GlobalClass globalClass;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView menuIcon;
        ImageButton addToCartButton;
        ImageButton wishlistButton;
        View centerLine;
        View gridLayout;
        LinearLayout wishlistLayout;
        LinearLayout addToCartLayout;
        LinearLayout discountLayout;
        RelativeLayout animationView;
        SquareImageView productImage;
        TextView productName;
        TextView productPrice;
        TextView addToCartText;
        TextView wishlistText;
        TextView discountPriceText;
        TextView discountPercentText;
        TextView newProductText;
        TextView onSaleText;

        /**
         * Lookups, animations, fonts and the localized cart and wishlist labels are done once per
         * holder, as they do not depend on the product bound later.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            menuIcon = (ImageView) itemView
                    .findViewById(R.id.iconMenu);
            addToCartButton = (ImageButton) itemView
                    .findViewById(R.id.btnAddToCart);
            wishlistButton = (ImageButton) itemView
                    .findViewById(R.id.btnAddToWishlist);
            centerLine = itemView
                    .findViewById(R.id.viewCenterHorizontalLine);
            gridLayout = (LinearLayout) itemView.findViewById(R.id.linearlayoutGridView);
            wishlistLayout = (LinearLayout) itemView
                    .findViewById(R.id.linearLayoutWishlist);
            addToCartLayout= (LinearLayout) itemView
                    .findViewById(R.id.linearLayoutAddtoCart);
            discountLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutDiscountApplied);
            animationView = (RelativeLayout) itemView.findViewById(R.id.AnimationView);
            productImage = (SquareImageView) itemView.findViewById(R.id.imageViewProductImageExpandableGridItem);
            productName = (TextView) itemView.findViewById(R.id.textViewProductNameExpandableGridItem);
            productPrice = (TextView) itemView.findViewById(R.id.textViewProductPriceExpandableGridItem);
            addToCartText = (TextView) itemView.findViewById(R.id.textViewAddToCart);
            wishlistText = (TextView) itemView.findViewById(R.id.textViewAddToWishlist);
            discountPriceText = (TextView) itemView.findViewById(R.id.textViewDiscountPrice);
            discountPercentText = (TextView) itemView.findViewById(R.id.textViewDiscountPercentage);
            newProductText = (TextView) itemView.findViewById(R.id.textViewNewProduct);
            onSaleText = (TextView) itemView.findViewById(R.id.textViewOnSaleProduct);
            /*------ Apply Animation -------*/
            CommonHelper.animateView(productImage);
            CommonHelper.animateView(wishlistText);
            CommonHelper.animateView(addToCartText);
            /*------ Set Fonts -------*/

            CommonHelper.applyRegularFont(appContext,productName);
            CommonHelper.applyMediumFont(appContext,productPrice);
            CommonHelper.applyRegularFont(appContext, addToCartText);
            CommonHelper.applyRegularFont(appContext, wishlistText);

            /*------ Set Text -------*/

            addToCartText.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_cart));
            wishlistText.setText(CommonHelper.getLocalizedString(appContext, R.string.app_text_wishlist));


        }

        /**
         * Passes the cell and its adapter position to itemClickListener; nothing happens when it
         * is null.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    public ProductGridAdapter(Context appContext,Context launchContext, List<RecordDetails> items) {

        this.appContext =appContext;
        this.launchContext = launchContext;
        this.items = items;
        // The cast throws ClassCastException at construction if appContext is not a GlobalClass.
        globalClass = (GlobalClass) appContext;

    }

    // Create new views (invoked by the layout manager)
    public ProductViewHolder onCreateProductViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View grView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_grid_item, parent, false);
        return new ProductViewHolder(grView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void onBindProductViewHolder(final ProductViewHolder holder, int position) {

        // The final local is captured by every click listener below, so each listener acts on the
        // product bound in this call until the holder is bound again.
        final RecordDetails record = items.get(position);

        // getImageUrl() holds the image URL and must not be null. An empty URL shows the error
        // drawable straight away instead of making a request.
        if(record.getImageUrl().isEmpty())
        {
            Picasso.with(appContext).load(R.drawable.error).into(holder.productImage);
        }
        else
        {
            // tag(appContext) groups all these requests under one Picasso tag, so they can be
            // paused, resumed or cancelled together by that tag.
            Picasso.with(appContext).load(record.getImageUrl()).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(appContext).into(holder.productImage);
        }

        holder.productName.setText(record.getProductName());
        holder.productPrice.setText(record.getPrice());
        holder.productName.setEllipsize(TextUtils.TruncateAt.END);

        // getDimension returns pixels, hence COMPLEX_UNIT_PX. The price is reset to _11sdp on
        // every bind because the discount branch below shrinks it to _10sdp.
        holder.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._10sdp));
        holder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._11sdp));
        holder.discountPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._11sdp));
        holder.discountPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._10sdp));

        // The discount is shown only when both strings are present and CommonHelper.toBooleanFlag
        // accepts their trimmed values; e.g. a percentage of " 20 " is shown as "20% off".
        if(record.getDiscountPrice() != null && record.getDiscountPercentage() != null && CommonHelper.toBooleanFlag(record.getDiscountPrice().trim(),record.getDiscountPercentage().trim())) {

            holder.discountPriceText.setText(record.getDiscountPrice().trim());
            holder.discountPercentText.setText(record.getDiscountPercentage().trim() + "% off");
            CommonHelper.applyMediumFont(appContext, holder.discountPriceText);
            // While a discounted price is shown, the regular price is drawn smaller and in a grey
            // colour, and centerLine is shown with at least the price's measured width.
            holder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen._10sdp));
            holder.productPrice.setTextColor(ContextCompat.getColor(appContext, R.color.dark_gary));
            holder.centerLine.setVisibility(View.VISIBLE);
            holder.centerLine.setMinimumWidth(holder.productPrice.getMeasuredWidth());

        }
        else
        {
            // Discount texts are cleared, the line hidden and the price colour restored, so a
            // recycled holder shows nothing left over from a discounted item.
            holder.discountPriceText.setText("");
            holder.discountPercentText.setText("");
            holder.centerLine.setVisibility(View.GONE);
            holder.productPrice.setTextColor(ContextCompat.getColor(appContext, R.color.module_title_text));

        }

        // Only the value "1" shows the badge; null or any other value hides it.
        if(record.getNewProduct() != null && record.getNewProduct().equalsIgnoreCase("1")) {
            holder.newProductText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.newProductText.setVisibility(View.GONE);
        }

        // Same rule as the new-product badge: only "1" shows the on-sale badge.
        if(record.getOnSale() != null && record.getOnSale().equalsIgnoreCase("1")) {
            holder.onSaleText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.onSaleText.setVisibility(View.GONE);
        }


        // The wishlist control depends on a stored preference read on every bind, not on the
        // product; the stored value must not be null.
        if(AppPreferences.getWishlistActiveStatus(appContext).equalsIgnoreCase("1")) {
            holder.wishlistLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.wishlistLayout.setVisibility(View.GONE);
        }

        // When both getAvailableForOrder() (available_for_order) and getShowPrice() (show_price) trim to
        // "0", the price area is hidden but keeps its space. getShowPrice() must then be non-null.
        // Otherwise it is shown again, as a recycled holder may have hidden it.
        if(record.getAvailableForOrder()!=null &&record.getAvailableForOrder().trim().equalsIgnoreCase("0") &&record.getShowPrice().trim().equalsIgnoreCase("0"))
        {
            holder.productPrice.setVisibility(View.INVISIBLE);
            holder.centerLine.setVisibility(View.INVISIBLE);
            holder.discountLayout.setVisibility(View.INVISIBLE);

        }
        else
        {
            // centerLine needs no reset here, because the discount block above always sets its
            // visibility first.
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.discountLayout.setVisibility(View.VISIBLE);
        }
        // A recycled holder starts with its action panel closed and its image enabled.
        holder.animationView.setVisibility(View.GONE);
        holder.productImage.setEnabled(true);
        // Tapping the image opens the product page, passing getProductId() as the product id.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(launchContext, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.extraProductId, record.getProductId());
                i.putExtras(bundle);
                launchContext.startActivity(i);

            }
        });

        // Toggles this cell's panel. While it is open, the image is disabled so taps meant for the
        // panel do not also open the product page.
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(holder.animationView.getVisibility() == View.GONE) {
                    holder.animationView.setVisibility(View.VISIBLE);
                    holder.productImage.setEnabled(false);
                    Animation animation1 = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
                    holder.animationView.startAnimation(animation1);
                    animation1.setDuration(AppConstants.animationDuration);
                }
                else
                {
                    Animation animation1 = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
                    holder.animationView.setVisibility(View.GONE);
                    holder.productImage.setEnabled(true);
                    holder.animationView.startAnimation(animation1);
                    animation1.setDuration(AppConstants.animationDuration);
                }

                // Collapse the panel of the previously expanded item, then remember this one
                if(expandedLayout != null && expandedLayout != holder.animationView && expandedLayout.getVisibility() == View.VISIBLE)
                {
                    Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
                    expandedLayout.setVisibility(View.GONE);
                    expandedImage.setEnabled(true);
                    expandedLayout.startAnimation(animation);
                    animation.setDuration(AppConstants.animationDuration);
                    expandedLayout = holder.animationView;
                    expandedImage = holder.productImage;
                }
                else
                {
                    // Reached when nothing is tracked yet, when the tracked panel is this cell's
                    // own, or when it is already closed; the tracking just moves to this cell.
                    // E.g. with A open, tapping B's menu opens B, closes A and tracks B.
                    expandedLayout = holder.animationView;
                    expandedImage = holder.productImage;
                }

            }
        });

        // A touch on the panel that no child control handles closes it, and returning true
        // consumes the touch. expandedLayout is not cleared here; the visibility check in the menu
        // listener then skips it.
        holder.animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
                holder.animationView.setVisibility(View.GONE);
                holder.productImage.setEnabled(true);
                holder.animationView.startAnimation(animation);
                animation.setDuration(AppConstants.animationDuration);
                return true;
            }
        });

        // Both cart controls open the product page instead of adding directly, passing
        // getProductId().
        holder.addToCartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(launchContext, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.extraProductId, record.getProductId());
                i.putExtras(bundle);
                launchContext.startActivity(i);
            }
        });

        // The cart icon behaves exactly like the cart label above: it opens the product page and
        // adds nothing directly.
        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(launchContext, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.extraProductId, record.getProductId());
                i.putExtras(bundle);
                launchContext.startActivity(i);
            }
        });

        // The login state is checked at tap time, not at bind time, so a login or logout after
        // binding takes effect. When logged out, the login screen receives the WishlistActivity
        // class name to open after login, plus the product id.
        holder.wishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalClass.isLoggedIn()) {

                    CommonHelper.addProductToWishlist(appContext,launchContext,record.getProductId());
                } else {
                    Intent i = new Intent(launchContext, LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraLoginSuccessActivityName, AppConstants.packageName + ".WishlistActivity");
                    bundle.putString(AppConstants.extraProductId, record.getProductId());
                    i.putExtras(bundle);
                    launchContext.startActivity(i);
                }
            }
        });

        // Same handling as the wishlist icon, so the label and the icon behave the same.
        holder.wishlistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalClass.isLoggedIn()) {
                    CommonHelper.addProductToWishlist(appContext,launchContext,record.getProductId());
                } else {
                    Intent i = new Intent(launchContext, LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraLoginSuccessActivityName, AppConstants.packageName + ".WishlistActivity");
                    bundle.putString(AppConstants.extraProductId, record.getProductId());
                    i.putExtras(bundle);
                    launchContext.startActivity(i);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // items must not be null; binding relies on this count staying in step with the list.
        return items.size();
    }

    /**
     * Read by ProductViewHolder.onClick; null means cell clicks are ignored.
     */
    OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ProductViewHolder instances.
        onBindProductViewHolder((ProductViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateProductViewHolder(parent, viewType);
    }

    /**
     * Callback for a tapped cell, given the cell's view and its adapter position.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
