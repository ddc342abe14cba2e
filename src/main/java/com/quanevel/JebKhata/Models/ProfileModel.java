/*
 * Reply holding one nested profile record. Every value, including the points and both flags,
 * arrives as a string with a getter only, so callers compare "1"/"0" and parse the points
 * themselves.
 */
package com.quanevel.JebKhata.Models;

/**
 * Response of type get_user: the user's name, image file name, reward points and the SMS
 * ("message") and notification flags ("1"/"0").
 */
public class ProfileModel {

    private String status;
    private String Message;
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
        private String name;
        private String image;
        private String point;
        /**
         * Despite its name this is the SMS flag, separate from the top-level Message text.
         */
        private String message;
        private String notification;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getPoint() {
            return point;
        }

        public String getMessage() {
            return message;
        }

        public String getNotification() {
            return notification;
        }
    }
}
