package com.quanevel.JebKhata.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One notification row: the message and when it was recorded ("yyyy-MM-dd HH:mm:ss").
 */
public class MyTransectionsResponse {

    String msg;
    @SerializedName("created_at")
    String createdAt;

    public String getMsg() {
        return msg;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
