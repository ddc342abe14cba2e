// Stand-in for Paytm's order (the Paytm SDK is not served here): the app hands it the order's parameters.
package com.paytm.pgsdk;

import java.util.HashMap;

public class PaytmOrder {

    public PaytmOrder(HashMap<String, String> requestParamMap) {
    }
}
