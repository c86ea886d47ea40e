package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.gson.data.Event;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Redeems an event download code (URL_EVENT_REDEEM_CODE): stores the event it opens, with the code
 * as its preview code, and returns it (not synced yet). A wrong code is refused for the user.
 */
public class ApiRedeemCodeTask extends ApiTask {

    private final String code;

    public ApiRedeemCodeTask(ApiTaskListener listener, String code) {
        super(listener);
        this.code = code;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        String path = String.format(ApiConst.URL_EVENT_REDEEM_CODE, URLEncoder.encode(code, "UTF-8"));
        Event event = new Gson().fromJson(valrerenContext.getApiManager().call(path, null).get("event"), Event.class);
        AppEvent appEvent = new AppEvent();
        appEvent.parse(event);
        appEvent.previewCode = code;
        return ApiEventsTask.store(appEvent);
    }

    @Override
    protected Integer getAction() {
        return 13;
    }
}
