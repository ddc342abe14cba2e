package com.quanevel.JebKhata.Models;

import java.util.Date;

/**
 * A payment reminder for one customer (id is the child id), kept on the device as a Gson list in
 * the preference reminders_data. amount is what the customer still owes.
 */
public class RemindersModel {

    private String name;
    private String amount;
    private String phone;
    private Date date;
    private String id;

    public RemindersModel() {
    }

    public RemindersModel(String name, String amount, String phone, Date date, String id) {
        this.name = name;
        this.amount = amount;
        this.phone = phone;
        this.date = date;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPhone() {
        return phone;
    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }
}
