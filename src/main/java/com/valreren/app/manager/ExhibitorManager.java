package com.valreren.app.manager;

import android.content.Context;

/**
 * Manager of the event's exhibitors (created by ValrerenContext).
 */
public class ExhibitorManager {

    protected Context context;

    public ExhibitorManager(Context context) {
        this.context = context;
    }
}
