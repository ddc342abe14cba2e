/*
 * Parsed reply of the login call. The top level holds status, message and the account flag; the
 * nested record holds the user's id, referral code, payment state, khata, name and country
 * settings. All fields are strings with getters only.
 */
package com.quanevel.JebKhata.Models;

/**
 * Response of login_user. respones.payment is "0" or a JSON string with a STATUS key; account is
 * "1" when the user already has a khata book.
 */
public class LoginModal {

    String status;
    String Message;
    String account;
    Respones respones;

    public LoginModal() {

    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }

    public String getAccount() {
        return account;
    }

    public Respones getRespones() {
        return respones;
    }

    public static class Respones {
        String id;
        String reff_code;
        /**
         * Compare with "0" before treating it as JSON; only other values have a STATUS key to
         * read.
         */
        String payment;
        String khata;
        String name;
        String currency_code;
        String country;
        String country_code;

        public Respones() {

        }

        public String getId() {
            return id;
        }

        public String getReff_code() {
            return reff_code;
        }

        public String getPayment() {
            return payment;
        }

        public String getKhata() {
            return khata;
        }

        public String getName() {
            return name;
        }

        public String getCurrency_code() {
            return currency_code;
        }

        public String getCountry() {
            return country;
        }

        public String getCountry_code() {
            return country_code;
        }
    }
}
