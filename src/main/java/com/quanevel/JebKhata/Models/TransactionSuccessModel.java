/*
 * Holds three strings, status, respones and Message, with respones a plain string; the full
 * constructor takes them in that order and the empty one leaves all null.
 */
package com.quanevel.JebKhata.Models;

public class TransactionSuccessModel {

    String status;
    String respones;
    String Message;

    public TransactionSuccessModel(String status, String respones, String message) {
        this.status = status;
        this.respones = respones;
        Message = message;
    }

    public TransactionSuccessModel() {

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
