/*
 * Holds three strings, status, respones and Message, with respones a plain string rather than a
 * nested object; the full constructor takes them in that order and the empty one leaves all null.
 */
package com.quanevel.JebKhata.Models;

public class CheckReferralCodeModel {

    String status;
    String respones;
    String Message;

    public CheckReferralCodeModel(String status, String respones, String message) {
        this.status = status;
        this.respones = respones;
        Message = message;
    }

    public CheckReferralCodeModel() {

    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRespones() {
        return respones;
    }

    public void setRespones(String respones) {
        this.respones = respones;
    }
}
