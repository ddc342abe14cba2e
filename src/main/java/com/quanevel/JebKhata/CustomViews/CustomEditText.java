/*
 * EditText subclass whose four constructors pass their arguments unchanged to the matching
 * EditText constructors, so it inflates from XML and takes styles like a plain EditText.
 */
package com.quanevel.JebKhata.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {


    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Loads OpenSans-Regular.ttf from the app assets and sets it as this field's typeface,
     * building a new Typeface on each call.
     */
    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf"));
    }




}
