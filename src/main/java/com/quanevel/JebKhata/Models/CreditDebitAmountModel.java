package com.quanevel.JebKhata.Models;

/**
 * Response of the add_ammount_* and update_ammount_* types: the customer's totals after the change,
 * in the same shape as delete_transaction's.
 */
public class CreditDebitAmountModel {

    private String status;
    private String Message;
    private DeleteTransactionModel.Respones respones;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }

    public DeleteTransactionModel.Respones getRespones() {
        return respones;
    }
}
