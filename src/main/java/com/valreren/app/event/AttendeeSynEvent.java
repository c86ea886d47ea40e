package com.valreren.app.event;

import com.valreren.app.model.AppEvent;

/**
 * The attendees of an event were synced.
 */
public class AttendeeSynEvent {

    private final AppEvent appEvent;

    public AttendeeSynEvent(AppEvent appEvent) {
        this.appEvent = appEvent;
    }

    public AppEvent getAppEvent() {
        return appEvent;
    }
}
