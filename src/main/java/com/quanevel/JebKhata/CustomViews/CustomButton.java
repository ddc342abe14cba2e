/*
 * Button subclass whose four constructors pass their arguments unchanged to the matching Button
 * constructors, so it inflates from XML and takes styles like a plain Button.
 */
package com.quanevel.JebKhata.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {


    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Loads OpenSans-Regular.ttf from the app assets and sets it as this button's typeface,
     * building a new Typeface on each call.
     */
    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf"));
    }





}
