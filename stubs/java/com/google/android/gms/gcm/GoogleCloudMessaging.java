// Stand-in for Google Cloud Messaging (a push service, not rebuilt): registration gives an id made
// on this machine, kept in the app's preferences until unregister(); no message ever arrives from
// outside, so pushes are delivered by starting the app's own GCM intent service.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String KEY = "registrationId";

    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getSharedPreferences("standin-gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("No senderIds");
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = "local-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }

    public synchronized void unregister() throws IOException {
        prefs.edit().remove(KEY).apply();
    }

    /** A GCM intent without a message_type extra is a message. */
    public String getMessageType(Intent intent) {
        String t = intent.getStringExtra("message_type");
        return t != null ? t : MESSAGE_TYPE_MESSAGE;
    }
}
