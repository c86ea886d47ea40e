package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;

import java.io.IOException;

/**
 * Adds a match item to, or removes it from, what the logged user offers or searches; returns the
 * updated Attendee, saved on the user.
 */
public class ApiMatchItemTask extends ApiAttendeeProfileTask {

    private final String matchItemId;
    private final boolean offer;
    private final boolean add;

    public ApiMatchItemTask(ApiTaskListener listener, String matchItemId, boolean offer, boolean add) {
        super(listener);
        this.matchItemId = matchItemId;
        this.offer = offer;
        this.add = add;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        String path = offer
                ? (add ? ApiConst.URL_ATTENDEE_PROFILE_MATCHES_ITEMS_OFFER_PUT : ApiConst.URL_ATTENDEE_PROFILE_MATCHES_ITEMS_OFFER_DELETE)
                : (add ? ApiConst.URL_ATTENDEE_PROFILE_MATCHES_ITEMS_SEARCH_PUT : ApiConst.URL_ATTENDEE_PROFILE_MATCHES_ITEMS_SEARCH_DELETE);
        return saveAttendee(valrerenContext.getApiManager().call(path, null, "match_item_id", matchItemId));
    }

    @Override
    protected Integer getAction() {
        return 18;
    }
}
