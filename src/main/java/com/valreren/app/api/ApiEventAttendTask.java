package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;

import java.io.IOException;

/**
 * The logged user attends the event (URL_EVENT_ATTEND; ApiEventUnattendTask leaves it). The user's
 * link to the event is then stored or deleted locally; the result is Boolean attending.
 */
public class ApiEventAttendTask extends ApiTask {

    private final AppEvent appEvent;

    public ApiEventAttendTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    protected boolean attend() {
        return true;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        String path = attend() ? ApiConst.URL_EVENT_ATTEND : ApiConst.URL_EVENT_UNATTEND;
        boolean attending = valrerenContext.getApiManager().call(String.format(path, appEvent.id), appEvent)
                .get("attending").getAsBoolean();
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        if (attendee != null) {
            valrerenContext.getAttendeeManager().setAttending(appEvent, attendee, attending);
        }
        return attending;
    }

    @Override
    protected Integer getAction() {
        return 16;
    }
}
