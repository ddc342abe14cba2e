// Stand-in for Razorpay's Checkout, whose payment page needs Razorpay's servers: open() always
// fails, calling the activity's PaymentResultListener.onPaymentError, posted on the main looper.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    private static final int NETWORK_ERROR = 0;

    public Checkout() {
    }

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
    }

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) {
            return;
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final String response = "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\","
                + "\"description\":\"Payment failed: no payment gateway is available\"}}";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(NETWORK_ERROR, response);
            }
        });
    }
}
