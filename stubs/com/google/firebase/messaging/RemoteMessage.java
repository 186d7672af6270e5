// Stand-in for Firebase's push message, read from the extras of the intent that started the service.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BODY = "body";

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        if (extras != null) {
            title = extras.getString(EXTRA_TITLE);
            body = extras.getString(EXTRA_BODY);
            // Unlike Firebase, which leaves its reserved keys such as from out of getData, every
            // string extra but title and body lands in data here.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) {
                    data.put(key, (String) value);
                }
            }
        }
        notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
