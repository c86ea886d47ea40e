package com.valreren.app.manager;

import android.content.Context;

/**
 * Manager of the event's agenda items (created by ValrerenContext).
 */
public class AgendaItemManager {

    protected Context context;

    public AgendaItemManager(Context context) {
        this.context = context;
    }
}
