// Stands in for com.rilixtech:ccp's CountryCodePicker (not served): a TextView that shows the dialling code "+91".
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+91");
    }
}
