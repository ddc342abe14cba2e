package com.quanevel.JebKhata.Models;

import java.util.ArrayList;

/**
 * Response of type full_ammount: one signed net total per customer of the khata (positive is
 * credit, negative is debit).
 */
public class ShowFullAmountModel {

    private String status;
    private String Message;
    private ArrayList<Respones> respones = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<Respones> getRespones() {
        return respones;
    }

    public static class Respones {
        private String total;

        public String getTotal() {
            return total;
        }
    }
}
