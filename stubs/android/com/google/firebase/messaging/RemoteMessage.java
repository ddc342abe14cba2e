// Stand-in for Firebase Cloud Messaging's message (FCM needs Google's servers and Play services, which no machine here has): it carries the data map it is made with.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
