/*
 * Posts edited profile fields with the basic data and passes the raw answer to saveAttendee from
 * ApiAttendeeProfileTask.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Updates the logged user's profile (URL_UPDATE_PROFILE, fields posted as attendee[name]); returns
 * the updated Attendee, saved on the user.
 */
public class ApiUpdateProfileTask extends ApiAttendeeProfileTask {

    private final HashMap<String, Object> fields;

    public ApiUpdateProfileTask(ApiTaskListener listener, HashMap<String, Object> fields) {
        super(listener);
        this.fields = fields;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // A null event gives the basic data without an event, since the profile is not tied to
        // one.
        List<NameValuePair> data = valrerenContext.getBasicData(null);
        // A field map such as city=Lyon is added as attendee[city]=Lyon.
        data.addAll(valrerenContext.getApiManager().getValuePairs("attendee", fields));
        return saveAttendee(valrerenContext.getApiManager().call(ApiConst.URL_UPDATE_PROFILE, data));
    }

    @Override
    protected Integer getAction() {
        return 17;
    }
}
