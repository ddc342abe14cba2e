/*
 * Holds five strings, status, respones, credit_sum, debit_sum and Message; the sums are text, so
 * callers parse them before doing arithmetic.
 */
package com.quanevel.JebKhata.Models;

public class UpdateKhataNameModel {
    String status;
    String respones;
    String credit_sum;
    String debit_sum;
    String Message;


    /**
     * Takes all five in field order, with message last and stored in Message.
     */
    public UpdateKhataNameModel(String status, String respones, String credit_sum, String debit_sum, String message) {
        this.status = status;
        this.respones = respones;
        this.credit_sum = credit_sum;
        this.debit_sum = debit_sum;
        this.Message = message;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Leaves every field null, so the setters fill it afterwards.
     */
    public UpdateKhataNameModel() {

    }

    public String getCredit_sum() {
        return credit_sum;
    }

    public void setCredit_sum(String credit_sum) {
        this.credit_sum = credit_sum;
    }

    public String getDebit_sum() {
        return debit_sum;
    }

    public void setDebit_sum(String debit_sum) {
        this.debit_sum = debit_sum;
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
