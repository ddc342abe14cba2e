/*
 * Reply shape for a customer list: a status string, a message and a list of customers. Every field
 * has a getter, but only the two setters in Respones change data after parsing, so the device can
 * add each customer's direction and net balance to the rows it received.
 */
package com.quanevel.JebKhata.Models;

import java.util.ArrayList;

/**
 * Response listing the customers of a khata (types all_child_khata and disabled_khata_users).
 */
public class AllChildsInKhataModel {

    private String status;
    private String Message;
    /**
     * May be null; the closed-accounts screen treats null as an empty list.
     */
    private ArrayList<Respones> respones;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<Respones> getRespones() {
        return respones;
    }

    /**
     * One customer. credit and debit are the sums of its entries, as numeric strings.
     * transactionStatus ("0", "1" receive, "2" pay) and netBalance are set on the device.
     */
    public static class Respones {

        private String id;
        private String name;
        private String phone;
        private String address;
        private String credit;
        private String debit;
        private String created;
        /**
         * Null after parsing until set; unlike the other fields these two are mutable.
         */
        private String transactionStatus;
        private String netBalance;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getCredit() {
            return credit;
        }

        public String getDebit() {
            return debit;
        }

        public String getCreated() {
            return created;
        }

        public String getTransactionStatus() {
            return transactionStatus;
        }

        public void setTransactionStatus(String transactionStatus) {
            this.transactionStatus = transactionStatus;
        }

        public String getNetBalance() {
            return netBalance;
        }

        public void setNetBalance(String netBalance) {
            this.netBalance = netBalance;
        }
    }
}
