package com.valreren.app.event;

import com.valreren.app.model.AppEvent;

/**
 * The event was synced into the local database.
 */
public class SynAppEventEvent {

    private final AppEvent event;

    public SynAppEventEvent(AppEvent event) {
        this.event = event;
    }

    public AppEvent getEvent() {
        return event;
    }
}
