package com.quanevel.JebKhata.Models;

import java.util.ArrayList;

/**
 * Response of all_transactionbydate: the khata's rows between two dates and the server's credit
 * and debit totals for that range, all amounts as numeric strings.
 */
public class ReportSectionModel {

    private String status;
    private String credit;
    private String debit;
    private ArrayList<Respones> respones;

    public String getStatus() {
        return status;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }

    public ArrayList<Respones> getRespones() {
        return respones;
    }

    /**
     * One entry: its date (yyyy-MM-dd), the customer's name and the entry's credit and debit.
     */
    public static class Respones {
        private String date;
        private String name;
        private String credit;
        private String debit;

        public String getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        public String getCredit() {
            return credit;
        }

        public String getDebit() {
            return debit;
        }
    }
}
