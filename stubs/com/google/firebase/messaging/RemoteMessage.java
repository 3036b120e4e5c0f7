/*
 * Stand-in for Firebase Cloud Messaging's message: the extras it arrived with; "from" is the sender.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public String getFrom() {
        return data.getString("from");
    }
}
