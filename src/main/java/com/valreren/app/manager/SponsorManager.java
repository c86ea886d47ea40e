package com.valreren.app.manager;

import android.content.Context;

/**
 * Manager of the event's sponsors (created by ValrerenContext).
 */
public class SponsorManager {

    protected Context context;

    public SponsorManager(Context context) {
        this.context = context;
    }
}
