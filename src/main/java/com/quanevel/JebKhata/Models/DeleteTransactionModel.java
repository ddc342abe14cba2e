/*
 * Holds status and Message strings plus a nested Respones with debit_sum and credit_sum, both kept
 * as strings, so callers parse them before doing arithmetic.
 */
package com.quanevel.JebKhata.Models;

public class DeleteTransactionModel {

    Respones respones;
    String status;
    String Message;

    /**
     * Takes status, Message, then respones, unlike the field order above.
     */
    public DeleteTransactionModel(String status,String Message, Respones respones) {
        this.status = status;
        this.Message = Message;
        this.respones = respones;
    }

    public DeleteTransactionModel() {

    }

    public Respones getRespones() {
        return respones;
    }

    public void setRespones(Respones respones) {
        this.respones = respones;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Non-static inner class; building one outside needs an outer instance, as in model.new
     * Respones(debit, credit).
     */
    public class Respones {
        String debit_sum;
        String credit_sum;

        /**
         * Debit comes first, then credit.
         */
        public Respones(String debit_sum,String  credit_sum) {
            this.debit_sum = debit_sum;
            this.credit_sum = credit_sum;
        }

        public Respones() {

        }

        public String getDebit_sum() {
            return debit_sum;
        }

        public void setDebit_sum(String debit_sum) {
            this.debit_sum = debit_sum;
        }

        public String getCredit_sum() {
            return credit_sum;
        }

        public void setCredit_sum(String credit_sum) {
            this.credit_sum = credit_sum;
        }
    }
}
