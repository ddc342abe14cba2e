package com.quanevel.JebKhata.Models;

/**
 * Response of app_paid: status is "true" when the app must be paid for, "false" when it is free.
 */
public class IsAppPaidModel {

    String status;
    String Message;

    public IsAppPaidModel() {

    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }
}
