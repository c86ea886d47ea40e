package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Asks whether the event has a newer version on the server (URL_SYNC_CHECK_EVENT) and, when it
 * has, syncs it again. Returns null when the local copy is current.
 */
public class ApiSynCheckEventTask extends ApiEventSyncTask {

    public ApiSynCheckEventTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener, appEvent);
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        AppEvent event = getAppEvent();
        JsonObject content = valrerenContext.getApiManager()
                .call(String.format(ApiConst.URL_SYNC_CHECK_EVENT, event.id), event);
        int version = content.get("version").getAsInt();
        if (event.version != null && version <= event.version) {
            return null;
        }
        return super.doAction();
    }

    @Override
    protected Integer getAction() {
        return 12;
    }
}
