package com.valreren.app.manager;

import android.content.Context;

/**
 * Manager of the event's attendee tags (created by ValrerenContext).
 */
public class TagManager {

    protected Context context;

    public TagManager(Context context) {
        this.context = context;
    }
}
