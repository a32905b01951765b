package com.jalberio.prestashopgenericapp.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height always follows its measured width, so grid cells show square images.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width from the normal measure pass is reused as the height, so any height the layout
        // asks for is ignored.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
