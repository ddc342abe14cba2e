/*
 * Holds a status and Message string plus a list of nested entries that each describe one khata
 * book with six string fields. Gson, which GetLocalData uses on the nested type, matches JSON keys
 * to fields by their exact names, so renaming a field changes which key is read.
 */
package com.quanevel.JebKhata.Models;

import java.util.ArrayList;

public class AllKhataBooksModel {

    String status;
    ArrayList<AllKhatasArrayList> respones;
    String Message;

    /**
     * Argument order is status, Message, respones, which differs from the field order above.
     */
    public AllKhataBooksModel(String status, String Message, ArrayList<AllKhatasArrayList> respones) {
        this.status = status;
        this.respones = respones;
        this.Message = Message;
    }
    /**
     * Leaves every field null, so callers fill it through the setters.
     */
    public  AllKhataBooksModel() {

    }
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<AllKhatasArrayList> getRespones() {
        return respones;
    }

    public void setRespones(ArrayList<AllKhatasArrayList> respones) {
        this.respones = respones;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Non-static inner class, so code outside needs an outer instance to create one, as in
     * model.new AllKhatasArrayList(), and each instance keeps a reference to that outer object.
     */
    public class AllKhatasArrayList {
        String id;
        String category;
        String user_id;
        String khata_name;
        String business_name;
        /**
         * The id and created values are kept as strings too, so callers parse them when they need
         * numbers or dates.
         */
        String created;

        public AllKhatasArrayList( String id, String category, String user_id, String khata_name, String business_name, String created) {
            this.id = id;
            this.category = category;
            this.user_id = user_id;
            this.khata_name = khata_name;
            this.business_name = business_name;
            this.created = created;
        }

        public AllKhatasArrayList() {

        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getKhata_name() {
            return khata_name;
        }

        public void setKhata_name(String khata_name) {
            this.khata_name = khata_name;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }
    }
}
