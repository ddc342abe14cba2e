package com.quanevel.JebKhata.Models;

/**
 * Response of adding a customer (type khata_contacts): a status and a message.
 */
public class AddCustomerModel {

    private String status;
    private String Message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }
}
