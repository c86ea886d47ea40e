/*
 * Reuses the attend task but asks the server to leave the event.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;

/**
 * The logged user stops attending the event (URL_EVENT_UNATTEND).
 */
public class ApiEventUnattendTask extends ApiEventAttendTask {

    public ApiEventUnattendTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener, appEvent);
    }

    /**
     * The parent's doAction then picks URL_EVENT_UNATTEND, and it still stores the server's
     * "attending" value locally.
     */
    @Override
    protected boolean attend() {
        return false;
    }

    @Override
    protected Integer getAction() {
        return 30;
    }
}
