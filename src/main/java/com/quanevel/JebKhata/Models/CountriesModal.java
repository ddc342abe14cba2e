package com.quanevel.JebKhata.Models;

import java.util.ArrayList;

/**
 * Response of the country list: each country's name, dialling code and currency code.
 */
public class CountriesModal {

    String status;
    String Message;
    ArrayList<CountryData> respones;

    public CountriesModal() {

    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<CountryData> getRespones() {
        return respones;
    }

    /**
     * The dialling code may come with or without a leading "+".
     */
    public static class CountryData {
        String countryName;
        String diallingCode;
        String currencyCode;

        public CountryData() {

        }

        public String getCountryName() {
            return countryName;
        }

        public String getDiallingCode() {
            return diallingCode;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }
    }
}
