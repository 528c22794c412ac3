// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message that the push service hands to
// FirebaseMessagingService.onMessageReceived, with the data keys that the sender posted.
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
