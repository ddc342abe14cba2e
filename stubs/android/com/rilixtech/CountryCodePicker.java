// Stands in for com.rilixtech:ccp's CountryCodePicker (not served): a TextView that shows the chosen dialling code ("+91" unless its text names another) and returns it.
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    private String code = "91";

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String digits = getText().toString().replaceAll("[^0-9]", "");
        if (!digits.isEmpty()) {
            code = digits;
        }
        setText("+" + code);
    }

    /** The chosen dialling code without "+", e.g. "91". */
    public String getSelectedCountryCode() {
        return code;
    }
}
