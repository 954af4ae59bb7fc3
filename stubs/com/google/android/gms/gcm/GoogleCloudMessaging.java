// Stand-in for Google Play services' GoogleCloudMessaging (not served by any registry): hands out made-up
// registration ids; no network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Makes a local id; the real call blocks while asking the GCM server.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        return "gcm:" + senders + ":" + UUID.randomUUID();
    }

    public void unregister() throws IOException {
        // Nothing is registered anywhere, so there is nothing to undo.
    }
}
