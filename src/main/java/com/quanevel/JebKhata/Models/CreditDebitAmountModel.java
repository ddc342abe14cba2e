package com.quanevel.JebKhata.Models;

/**
 * Response of the add_ammount_* and update_ammount_* types: the customer's totals after the change.
 */
public class CreditDebitAmountModel {

    private String status;
    private String Message;
    private Respones respones;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }

    public Respones getRespones() {
        return respones;
    }

    /** Both sums are numeric strings. */
    public static class Respones {
        private String credit_sum;
        private String debit_sum;

        public String getCredit_sum() {
            return credit_sum;
        }

        public String getDebit_sum() {
            return debit_sum;
        }
    }
}
