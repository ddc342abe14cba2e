package com.quanevel.JebKhata.Models;

/**
 * Response of sending an SMS (type send_msg): a status and a message.
 */
public class SendSmsModel {

    private String status;
    private String Message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }
}
