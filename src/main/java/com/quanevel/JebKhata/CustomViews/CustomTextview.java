/*
 * TextView subclass whose four constructors pass their arguments unchanged to the matching
 * TextView constructors, so it inflates from XML and takes styles like a plain TextView.
 */
package com.quanevel.JebKhata.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextview extends TextView {


    public CustomTextview(Context context) {
        super(context);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Loads OpenSans-Regular.ttf from the app assets and sets it as this view's typeface, building
     * a new Typeface on each call.
     */
    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf"));
    }





}
