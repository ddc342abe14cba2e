package com.quanevel.JebKhata.Models;

import java.util.ArrayList;

/**
 * Response of type "transactions": the entries other khatas recorded against this phone.
 */
public class MyTransectionsModal {

    String status;
    String Message;
    ArrayList<MyTransectionsResponse> respones;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<MyTransectionsResponse> getRespones() {
        return respones;
    }
}
