package com.quanevel.JebKhata.Models;

/**
 * One month of the transaction-wise interest table: its short name, how many entries it had, the
 * net interest (absolute) and whether that net is "credit", "debit" or "0".
 */
public class CalculateTransactionWiseNetInterestModel {

    private String monthName;
    private int transactions;
    private double netInterest;
    private String type;

    public CalculateTransactionWiseNetInterestModel() {
    }

    public CalculateTransactionWiseNetInterestModel(String monthName, int transactions, double netInterest, String type) {
        this.monthName = monthName;
        this.transactions = transactions;
        this.netInterest = netInterest;
        this.type = type;
    }

    public String getMonthName() {
        return monthName;
    }

    public int getTransactions() {
        return transactions;
    }

    public double getNetInterest() {
        return netInterest;
    }

    public String getType() {
        return type;
    }

    /**
     * One entry's interest: its date (yyyy-MM-dd), its amount, the interest on it and its type
     * ("credit" or "debit"). An inner class: built as {@code model.new DetailList(...)}.
     */
    public class DetailList {
        private String date;
        private String transaction;
        private Double interest;
        private String type;

        public DetailList(String date, String transaction, Double interest, String type) {
            this.date = date;
            this.transaction = transaction;
            this.interest = interest;
            this.type = type;
        }

        public String getDate() {
            return date;
        }

        public String getTransaction() {
            return transaction;
        }

        public Double getInterest() {
            return interest;
        }

        public String getType() {
            return type;
        }
    }
}
