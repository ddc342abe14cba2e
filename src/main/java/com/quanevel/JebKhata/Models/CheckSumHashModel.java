/*
 * Holds three strings that are set together by the only constructor and can be changed later
 * through setters. With no no-argument constructor, any instance built in code must supply all
 * three values.
 */
package com.quanevel.JebKhata.Models;

public class CheckSumHashModel {

    String CHECKSUMHASH;
    String ORDER_ID;
    String payt_STATUS;

    public CheckSumHashModel(String CHECKSUMHASH, String ORDER_ID, String payt_STATUS) {
        this.CHECKSUMHASH = CHECKSUMHASH;
        this.ORDER_ID = ORDER_ID;
        this.payt_STATUS = payt_STATUS;
    }

    public String getCHECKSUMHASH() {
        return CHECKSUMHASH;
    }

    public void setCHECKSUMHASH(String CHECKSUMHASH) {
        this.CHECKSUMHASH = CHECKSUMHASH;
    }

    public String getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(String ORDER_ID) {
        this.ORDER_ID = ORDER_ID;
    }

    public String getPayt_STATUS() {
        return payt_STATUS;
    }

    public void setPayt_STATUS(String payt_STATUS) {
        this.payt_STATUS = payt_STATUS;
    }
}
