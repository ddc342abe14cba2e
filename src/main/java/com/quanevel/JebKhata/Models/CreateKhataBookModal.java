/*
 * Holds status and Message strings plus a single nested record describing one khata book, whose
 * six fields are all strings. It matches AllKhataBooksModel in shape, except that respones is one
 * object rather than a list.
 */
package com.quanevel.JebKhata.Models;

public class CreateKhataBookModal {
    String status;
    String Message;
    UserRespones respones;

    /**
     * Argument order is status, Message, respones.
     */
    public CreateKhataBookModal(String status, String Message, UserRespones respones) {
        this.status = status;
        this.Message = Message;
        this.respones = respones;
    }

    /**
     * Leaves all three fields null for filling through the setters.
     */
    public CreateKhataBookModal() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public UserRespones getRespones() {
        return respones;
    }

    public void setRespones(UserRespones respones) {
        this.respones = respones;
    }

    /**
     * Non-static inner class, so creating one outside needs an outer instance, as in modal.new
     * UserRespones(), and the object keeps a reference to that outer CreateKhataBookModal.
     */
    public class UserRespones {
        String id;
        String category;
        String user_id;
        String khata_name;
        String business_name;
        String created;

        /**
         * Arguments follow the field order: id, category, user_id, khata_name, business_name,
         * created.
         */
        public UserRespones(String id, String category, String user_id, String khata_name, String business_name, String created) {
            this.id = id;
            this.category = category;
            this.user_id = user_id;
            this.khata_name = khata_name;
            this.business_name = business_name;
            this.created = created;
        }

        public UserRespones() {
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
