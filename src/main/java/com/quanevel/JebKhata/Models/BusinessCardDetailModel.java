/*
 * Holds one nested record rather than a list, unlike the customer list replies; the fields have
 * getters only, so values stay as parsed.
 */
package com.quanevel.JebKhata.Models;

/**
 * Response of type get_khata: the business card fields of a khata book. Each may be null.
 */
public class BusinessCardDetailModel {

    private String status;
    private String Message;
    /**
     * May be null when the reply lacks it; nothing here supplies a default.
     */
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

    public static class Respones {
        private String phone;
        private String tag;
        private String address;
        private String email;

        public String getPhone() {
            return phone;
        }

        public String getTag() {
            return tag;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }
    }
}
