/*
 * Binds each RecordDetails in the list into a grid cell and wires the cell's taps. The cell shows
 * the product image, name, price, discount, new and on-sale labels, and an overlay action menu.
 * getView reuses cells through a ViewHolder stored as the view's tag, then resets each visual
 * state a previous item could have left behind. iconMenu toggles the overlay, and the adapter
 * fields expandedLayout and expandedImage remember the last toggled cell so that opening one cell
 * closes another that is still open. Cart taps open ProductActivity with the product id; wishlist
 * taps add the product directly when logged in, or otherwise go through LoginSignupActivity.
 */
package com.jalberio.prestashopgenericapp.customs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.LoginSignupActivity;
import com.jalberio.prestashopgenericapp.ProductActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RecordDetails;
import com.jalberio.prestashopgenericapp.classes.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid adapter whose cells carry a slide-up action menu; at most one cell's menu is tracked as
 * open at a time through expandedLayout and expandedImage.
 */
public final class ProductGridAdapter2 extends ArrayAdapter<RecordDetails> {
    /**
     * This is the context passed to the constructor, not the application context. It inflates
     * cells, resolves resources and colours, and starts every activity launched from a tap.
     */
    private final Context context;
    /**
     * This field and expandedLayout are shared by all cells and are always assigned together
     * inside the iconMenu handler. Both stay null until the first menu tap. They hold view
     * references, so after recycling they may point at a cell that now shows another position.
     */
    ImageView expandedImage;
    RelativeLayout expandedLayout;
    /**
     * The cast requires the application object to be a GlobalClass; otherwise it throws
     * ClassCastException. It is read only for isLoggedIn in the wishlist handlers.
     */
    GlobalClass app;
    /**
     * textViewResourceId goes only to ArrayAdapter; getView inflates expandable_grid_item itself.
     */
    public ProductGridAdapter2(final Context context, final int textViewResourceId, final List<RecordDetails> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        app = (GlobalClass) getContext().getApplicationContext();
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The record is captured as final so the listeners created below act on this position's
        // item. Each bind replaces every listener, so a recycled cell acts on its new item.
        final RecordDetails record = getItem(position);

        final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        // The overlay is looked up in both branches even though holder.animationView is the same
        // view. It is held as a final local so that the click and touch closures capture it.
        final RelativeLayout animLayout;
        {
            if (convertView == null) {
                // Inflating with a null root means the item layout's root layout attributes are
                // not resolved against the grid.
                convertView = inflater.inflate(R.layout.expandable_grid_item, null);

                holder = new ViewHolder();

                holder.iconMenu = (ImageView) convertView.findViewById(R.id.iconMenu);
                holder.addToCartButton = (ImageButton) convertView.findViewById(R.id.btnAddToCart);
                holder.addToWishlistButton = (ImageButton) convertView.findViewById(R.id.btnAddToWishlist);

                holder.centerLine = convertView.findViewById(R.id.viewCenterHorizontalLine);

                holder.gridLayout = convertView.findViewById(R.id.linearlayoutGridView);
                holder.addToCartLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutAddtoCart);
                holder.wishlistLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutWishlist);
                holder.discountLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutDiscountApplied);

                holder.animationView = (RelativeLayout) convertView.findViewById(R.id.AnimationView);

                animLayout = (RelativeLayout) convertView.findViewById(R.id.AnimationView);
                holder.productImage = (SquareImageView) convertView.findViewById(R.id.imageViewProductImageExpandableGridItem);
                holder.productName = (TextView) convertView.findViewById(R.id.textViewProductNameExpandableGridItem);
                holder.productPrice = (TextView) convertView.findViewById(R.id.textViewProductPriceExpandableGridItem);
                holder.addToCartText = (TextView) convertView.findViewById(R.id.textViewAddToCart);
                holder.addToWishlistText = (TextView) convertView.findViewById(R.id.textViewAddToWishlist);
                holder.discountPrice = (TextView) convertView.findViewById(R.id.textViewDiscountPrice);
                holder.discountPercentage = (TextView) convertView.findViewById(R.id.textViewDiscountPercentage);
                holder.newProductLabel = (TextView) convertView.findViewById(R.id.textViewNewProduct);
                holder.onSaleLabel = (TextView) convertView.findViewById(R.id.textViewOnSaleProduct);

                // The tag is what lets the else branch get the same holder back when this view is
                // reused.
                convertView.setTag(holder);
                // These animateView calls run only when a cell is first created, not each time it
                // is recycled.
                CommonHelper.animateView(holder.addToCartText);
                CommonHelper.animateView(holder.addToWishlistText);
                CommonHelper.animateView(holder.productImage);
            } else {
                holder = (ViewHolder) convertView.getTag();
                animLayout = (RelativeLayout) convertView.findViewById(R.id.AnimationView);
            }

            // Encode the image URL while keeping its reserved characters
            String encodedImageUrl = Uri.encode(record.getImageUrl(), "@#&=*+-_.,:!?()/~'%");

            // Held as a final local so the menu and touch handlers can enable or disable it.
            final ImageView productImage = holder.productImage;
            // A null or empty image URL loads the error drawable, so a recycled cell never keeps the
            // previous item's image.
            if (record.getImageUrl() != null && !record.getImageUrl().isEmpty()) {
                // Tagging the request with the context groups all of this adapter's image loads
                // under one Picasso tag. Loading into a view that has a pending request replaces
                // that request.
                Picasso.with(this.context).load(encodedImageUrl).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(this.context).into(holder.productImage);
            } else {
                Picasso.with(this.context).load(R.drawable.error).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(this.context).into(holder.productImage);
            }

            holder.productName.setText(record.getProductName());
            holder.productPrice.setText(record.getPrice());

            holder.productName.setEllipsize(TextUtils.TruncateAt.END);

            // getDimension already returns pixels, so COMPLEX_UNIT_PX prevents the sdp size from
            // being scaled a second time.
            holder.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen._10sdp));
            holder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen._11sdp));

            CommonHelper.applyRegularFont(this.context,holder.productName);
            CommonHelper.applyMediumFont(this.context,holder.productPrice);

            CommonHelper.applyRegularFont(this.context,holder.addToCartText);
            CommonHelper.applyRegularFont(this.context,holder.addToWishlistText);

            holder.addToCartText.setText(CommonHelper.getLocalizedString(this.context,R.string.app_text_cart));
            holder.addToWishlistText.setText(CommonHelper.getLocalizedString(this.context,R.string.app_text_wishlist));

            holder.discountPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen._11sdp));
            holder.discountPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen._10sdp));

            // The discount row shows only when both values are non-null and toBooleanFlag accepts
            // them in trimmed form. For example, a note of " 20 " is shown as "20% off".
            if (record.getDiscountPrice() != null && record.getDiscountPercentage() != null && CommonHelper.toBooleanFlag(record.getDiscountPrice().trim(), record.getDiscountPercentage().trim())) {
                holder.discountPrice.setText(record.getDiscountPrice().trim());
                holder.discountPercentage.setText(record.getDiscountPercentage().trim() + "% off");

                CommonHelper.applyMediumFont(this.context,holder.discountPrice);
                // While a discount shows, the old price is drawn smaller and greyed with a line
                // over it. The size is set again on every bind and the colour in the else branch.
                holder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen._10sdp));

                holder.productPrice.setTextColor(ContextCompat.getColor(this.context, R.color.dark_gary));
                holder.centerLine.setVisibility(View.VISIBLE);

                // getMeasuredWidth returns the width from the view's last measure pass, which is 0
                // for a cell that has not been laid out yet.
                holder.centerLine.setMinimumWidth(holder.productPrice.getMeasuredWidth());
            } else {
                // Texts are cleared and the price colour restored so a recycled cell does not show
                // the previous item's discount.
                holder.discountPrice.setText("");
                holder.discountPercentage.setText("");
                holder.centerLine.setVisibility(View.GONE);
                holder.productPrice.setTextColor(ContextCompat.getColor(this.context, R.color.module_title_text));
            }

            // Only the exact string "1" shows the label. Null or any other value hides it, so a
            // recycled cell never keeps the previous item's label.
            if (record.getNewProduct() != null && record.getNewProduct().equalsIgnoreCase("1")) {
                holder.newProductLabel.setVisibility(View.VISIBLE);
            } else {
                holder.newProductLabel.setVisibility(View.GONE);
            }

            if (record.getOnSale() != null && record.getOnSale().equalsIgnoreCase("1")) {
                holder.onSaleLabel.setVisibility(View.VISIBLE);
            } else {
                holder.onSaleLabel.setVisibility(View.GONE);
            }

            // The preference is read again on every bind, and equalsIgnoreCase is called on its
            // result directly, so it must return a non-null value.
            if (AppPreferences.getWishlistActiveStatus(this.context).equalsIgnoreCase("1")) {
                holder.wishlistLayout.setVisibility(View.VISIBLE);
            } else {
                holder.wishlistLayout.setVisibility(View.GONE);
            }

            // Price and discount are hidden only when available_for_order (getAvailableForOrder) and
            // show_price (getShowPrice) are both "0", and shown again otherwise, as a recycled cell
            // may have hidden them. getShowPrice is not null-checked here, so a null show_price
            // with available_for_order "0" throws.
            if (record.getAvailableForOrder() != null && record.getAvailableForOrder().trim().equalsIgnoreCase("0") && record.getShowPrice().trim().equalsIgnoreCase("0")) {
                // INVISIBLE rather than GONE keeps the space reserved, so the cell's height
                // matches cells that show a price.
                holder.productPrice.setVisibility(View.INVISIBLE);
                holder.centerLine.setVisibility(View.INVISIBLE);
                holder.discountLayout.setVisibility(View.INVISIBLE);
            } else {
                // centerLine is not restored here. Its visibility comes from the discount branch
                // above, so it can reappear on recycle only when a discount applies.
                holder.productPrice.setVisibility(View.VISIBLE);
                holder.discountLayout.setVisibility(View.VISIBLE);
            }

            // FIT_XY stretches the image to fill the square view, whatever the image's aspect
            // ratio.
            holder.productImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target screen is chosen from getActivityName, while the cart buttons
                    // always open ProductActivity.
                    Intent nextPage = new Intent(context, CommonHelper.loadClass(record.getActivityName()));

                    Bundle extras = new Bundle();
                    // Only the product id is passed to the next screen.
                    extras.putString(AppConstants.extraProductId, record.getProductId());

                    nextPage.putExtras(extras);

                    context.startActivity(nextPage);
                }
            });

            // A recycled cell starts with its menu closed and its image enabled.
            animLayout.setVisibility(View.GONE);
            productImage.setEnabled(true);

            holder.iconMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is decided by the overlay's current visibility. While the menu is
                    // open the product image is disabled, so a tap beneath the overlay cannot open
                    // the product page.
                    if (animLayout.getVisibility() == View.GONE) {
                        animLayout.setVisibility(View.VISIBLE);
                        productImage.setEnabled(false);

                        // A new Animation instance is loaded for each tap rather than shared
                        // between cells.
                        Animation dividingSectionAnimation = AnimationUtils.loadAnimation(ProductGridAdapter2.this.getContext(), R.anim.bottom_up);
                        animLayout.startAnimation(dividingSectionAnimation);
                        // The duration is set after startAnimation, using the animationDuration
                        // constant as the length in milliseconds.
                        dividingSectionAnimation.setDuration(AppConstants.animationDuration);
                    } else {
                        Animation dividingSectionAnimation = AnimationUtils.loadAnimation(ProductGridAdapter2.this.getContext(), R.anim.bottom_down);
                        // On close the overlay is set to GONE before the bottom_down animation is
                        // started on it.
                        animLayout.setVisibility(View.GONE);
                        productImage.setEnabled(true);
                        animLayout.startAnimation(dividingSectionAnimation);
                        dividingSectionAnimation.setDuration(AppConstants.animationDuration);
                    }

                    // Close the menu of another item that is still open and remember this one
                    if(expandedLayout == null) {
                        expandedLayout = animLayout;
                        expandedImage = productImage;
                    } else if(expandedLayout != animLayout && expandedLayout.getVisibility() == View.VISIBLE) {
                        Animation dividingSectionAnimation = AnimationUtils.loadAnimation(ProductGridAdapter2.this.getContext(), R.anim.bottom_down);
                        expandedLayout.setVisibility(View.GONE);
                        expandedImage.setEnabled(true);
                        expandedLayout.startAnimation(dividingSectionAnimation);
                        dividingSectionAnimation.setDuration(AppConstants.animationDuration);
                        expandedLayout = animLayout;
                        expandedImage = productImage;
                    }  else {
                        expandedLayout = animLayout;
                        expandedImage = productImage;
                    }
                }
            });

            // Touching the open menu closes it
            holder.animationView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The handler runs for every event it receives, not only ACTION_DOWN, and it
                    // leaves expandedLayout pointing at this overlay. Returning true consumes the
                    // gesture.
                    Animation dividingSectionAnimation = AnimationUtils.loadAnimation(ProductGridAdapter2.this.getContext(), R.anim.bottom_down);
                    animLayout.setVisibility(View.GONE);
                    productImage.setEnabled(true);
                    animLayout.startAnimation(dividingSectionAnimation);
                    dividingSectionAnimation.setDuration(AppConstants.animationDuration);

                    return true;
                }
            });

            // The cart text and the cart button below start the same ProductActivity intent; no
            // item is added to the cart from the grid.
            holder.addToCartText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent nextPage = new Intent(context, ProductActivity.class);

                    // Preparing bundle
                    Bundle extras = new Bundle();
                    extras.putString(AppConstants.extraProductId, record.getProductId());

                    nextPage.putExtras(extras);

                    context.startActivity(nextPage);
                }
            });

            holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent nextPage = new Intent(context, ProductActivity.class);

                    // Preparing bundle
                    Bundle extras = new Bundle();
                    extras.putString(AppConstants.extraProductId, record.getProductId());

                    nextPage.putExtras(extras);

                    context.startActivity(nextPage);
                }
            });


            holder.addToWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, the wishlist helper gets both the application context and
                    // the adapter's context along with the product id.
                    if (app.isLoggedIn()) {
                        CommonHelper.addProductToWishlist(getContext().getApplicationContext(), context, record.getProductId());
                    } else {
                        Intent nextPage2 = new Intent(context, LoginSignupActivity.class);

                        // Preparing bundle
                        Bundle extras = new Bundle();

                        // The login screen receives the fully qualified name of the screen to open
                        // after login, built from packageName, together with the product id.
                        extras.putString(AppConstants.extraLoginSuccessActivityName, AppConstants.packageName + ".WishlistActivity");
                        extras.putString(AppConstants.extraProductId, record.getProductId());

                        nextPage2.putExtras(extras);

                        context.startActivity(nextPage2);
                    }
                }
            });

            // Same behaviour as the wishlist button above, so the label and the icon both act on
            // the wishlist.
            holder.addToWishlistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.isLoggedIn()) {
                        CommonHelper.addProductToWishlist(getContext().getApplicationContext(), context, record.getProductId());
                    } else {
                        Intent nextPage2 = new Intent(context, LoginSignupActivity.class);

                        // Preparing bundle
                        Bundle extras = new Bundle();

                        extras.putString(AppConstants.extraLoginSuccessActivityName, AppConstants.packageName + ".WishlistActivity");
                        extras.putString(AppConstants.extraProductId, record.getProductId());

                        nextPage2.putExtras(extras);

                        context.startActivity(nextPage2);
                    }
                }
            });
        }

        // Returns either the freshly inflated cell or the reused one, fully rebound to this
        // position.
        return convertView;
    }

    /**
     * Caches the child view lookups so a recycled cell skips findViewById. As a non-static inner
     * class, each holder keeps a reference to the adapter.
     */
    private class ViewHolder {
        SquareImageView productImage;
        TextView productName;
        TextView productPrice;
        TextView addToCartText;
        TextView addToWishlistText;
        TextView discountPrice;
        TextView discountPercentage;
        TextView newProductLabel;
        TextView onSaleLabel;

        View gridLayout;
        View centerLine;

        LinearLayout addToCartLayout;
        LinearLayout wishlistLayout;
        LinearLayout discountLayout;

        ImageButton addToCartButton;
        ImageButton addToWishlistButton;

        ImageView iconMenu;
        RelativeLayout animationView;
    }
}
