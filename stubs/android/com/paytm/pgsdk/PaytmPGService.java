// Stand-in for Paytm's payment service (the Paytm SDK and its servers are not here): every
// transaction fails; onTransactionResponse gets STATUS "TXN_FAILURE", posted on the main looper.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class PaytmPGService {

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    /**
     * The certificate is not used here (callers pass null).
     */
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader,
                                        boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "227");
        response.putString("RESPMSG", "No payment gateway is available");
        if (order != null && order.getRequestParamMap() != null) {
            HashMap<String, String> params = order.getRequestParamMap();
            response.putString("ORDERID", params.get("ORDER_ID"));
            response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
