package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.parser.BaseParser;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Reads the logged user's attendee profile (URL_ATTENDEE_PROFILE) and saves it on the user;
 * returns the Attendee. Subclasses change the profile and store the answer the same way.
 */
public class ApiAttendeeProfileTask extends ApiTask {

    public ApiAttendeeProfileTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        return saveAttendee(valrerenContext.getApiManager().call(ApiConst.URL_ATTENDEE_PROFILE, null));
    }

    /** Stores the answer's "attendee" on the user (when logged) and returns it. */
    protected Attendee saveAttendee(JsonObject content) {
        Attendee attendee = BaseParser.gson().fromJson(content.get("attendee"), Attendee.class);
        User user = valrerenContext.getUserManager().getUser();
        if (user.getLogged()) {
            user.setAttendee(attendee);
            valrerenContext.getUserManager().saveUser(user);
        }
        return attendee;
    }

    @Override
    protected Integer getAction() {
        return 6;
    }
}
