/*
 * Carries one row of a month-by-month interest view as six strings. Each constructor fills a
 * different subset and leaves the rest null, so readers must allow for null in any field the
 * creating call did not set.
 */
package com.quanevel.JebKhata.Models;

public class CalculateMonthWiseInterestModel {

    String month;
    String monthName;
    String transactions;
    String netBalance;
    String interest;
    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    /**
     * Argument order is month, monthName, transactions, netBalance, type; interest is not taken
     * here and stays null until setInterest.
     */
    public CalculateMonthWiseInterestModel(String month, String monthName, String transactions, String netBalance, String type) {
        this.month = month;
        this.transactions = transactions;
        this.netBalance = netBalance;
        this.monthName = monthName;

        this.type = type;
    }

    public CalculateMonthWiseInterestModel(String month) {
        this.month = month;
    }

    /**
     * The two-string form fills only transactions and netBalance, leaving month and monthName
     * null.
     */
    public CalculateMonthWiseInterestModel(String transactions, String netBalance) {
        this.transactions = transactions;
        this.netBalance = netBalance;
    }

    public CalculateMonthWiseInterestModel() {

    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTransactions() {
        return transactions;
    }

    public void setTransactions(String transactions) {
        this.transactions = transactions;
    }

    public String getNetBalance() {
        return netBalance;
    }

    public void setNetBalance(String netBalance) {
        this.netBalance = netBalance;
    }
}
