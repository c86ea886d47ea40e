package com.valreren.app.manager;

import android.content.Context;

/**
 * Manager of the event's notifications (created by ValrerenContext).
 */
public class NotificationManager {

    protected Context context;

    public NotificationManager(Context context) {
        this.context = context;
    }
}
