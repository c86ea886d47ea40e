/*
 * Fetches an event's attendee list, stores it, then removes the event links of attendees missing
 * from that list. The ids collected from the answer are what the delete step keeps. The attendee
 * manager and the attendee-event repository are updated in that order.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.parser.BaseParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Syncs the attendees of an event (URL_ATTENDEE_LIST): stores them and their links to the event,
 * drops the links of attendees no longer listed, and returns AttendeeSynEvent.
 */
public class ApiAttendeeSyncTask extends ApiTask {

    private final AppEvent appEvent;

    public ApiAttendeeSyncTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // The event is passed along with the formatted path, so the call carries that event's
        // context.
        JsonObject content = valrerenContext.getApiManager()
                .call(String.format(ApiConst.URL_ATTENDEE_LIST, appEvent.id), appEvent);
        // The answer must carry an "attendees" array, because Gson returns null for a missing
        // element and the loop below needs a list.
        ArrayList<Attendee> attendees = BaseParser.gson().fromJson(content.get("attendees"),
                new TypeToken<ArrayList<Attendee>>() {}.getType());
        ArrayList<String> ids = new ArrayList<>();
        for (Attendee attendee : attendees) {
            ids.add(attendee.id);
        }
        // The attendees are saved before the link cleanup, which then runs with the ids of exactly
        // this answer.
        valrerenContext.getAttendeeManager().saveAttendees(appEvent, attendees);
        valrerenContext.getDatabaseManager().getAttendeeEventRepository().deleteByAppEventAndAttendee(appEvent, ids);
        return new AttendeeSynEvent(appEvent);
    }

    @Override
    protected Integer getAction() {
        // Fixed action number for this task.
        return 4;
    }
}
