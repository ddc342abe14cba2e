package com.quanevel.JebKhata.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Response of type all_transaction: the entries of one customer in one khata.
 */
public class AllTransactionsModel {

    private String status;
    private String Message;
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
     * One credit or debit entry. Serializable because the list travels as an Intent extra to the
     * interest screen. debit and credit are numeric strings, one of them "0"; date is yyyy-MM-dd;
     * image is a file name under CommonVariables.baseImageUrl, or "".
     */
    public static class Respones implements Serializable {
        private String id;
        private String date;
        private String debit;
        private String credit;
        private String comment;
        private String image;
        /** Set on the device from date by the PDF report; never sent by the server. */
        private transient Date pdfDate;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getDebit() {
            return debit;
        }

        public String getCredit() {
            return credit;
        }

        public String getComment() {
            return comment;
        }

        public String getImage() {
            return image;
        }

        public Date getPdfDate() {
            return pdfDate;
        }

        public void setPdfDate(Date pdfDate) {
            this.pdfDate = pdfDate;
        }
    }
}
