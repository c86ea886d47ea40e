package com.valreren.app.manager;

import android.content.Context;

/**
 * Manager of the event's speakers (created by ValrerenContext).
 */
public class SpeakerManager {

    protected Context context;

    public SpeakerManager(Context context) {
        this.context = context;
    }
}
