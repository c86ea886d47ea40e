/*
 * Asks the server for the notification count since the last check and keeps a per-app, per-event
 * check time in private shared preferences. The stored time is read, sent as last_check, and then
 * replaced with the time taken before the call.
 */
package com.valreren.app.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.model.AppEvent;

import java.io.IOException;

/**
 * Asks how many notifications arrived since the last check, for the event
 * (URL_NOTIFICATION_CHECK) or, with a null event, for the whole app (URL_GLOBAL_NOTIFICATION_CHECK);
 * returns SynCheckNotificationEvent with that number.
 */
public class ApiCheckNotificationsTask extends ApiTask {

    private final AppEvent appEvent;

    public ApiCheckNotificationsTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        SharedPreferences checks = valrerenContext.getContext()
                .getSharedPreferences("com.valreren.app.NOTIFICATION_CHECKS", Context.MODE_PRIVATE);
        // The key joins the active app and the event id, so with app value A it is "A/e7" for
        // event e7 and "A/" for the global check.
        String key = valrerenContext.appActive() + "/" + (appEvent == null ? "" : appEvent.id);
        // The time is taken in seconds and before the call, so anything arriving during the call
        // is counted again on the next check.
        long now = System.currentTimeMillis() / 1000L;
        String path = appEvent == null ? ApiConst.URL_GLOBAL_NOTIFICATION_CHECK
                : String.format(ApiConst.URL_NOTIFICATION_CHECK, appEvent.id);
        // A stored 0, meaning never checked, is sent as an empty last_check.
        long last = checks.getLong(key, 0L);
        int count = valrerenContext.getApiManager()
                .call(path, appEvent, "last_check", last == 0L ? "" : String.valueOf(last))
                .get("nb_notifications").getAsInt();
        // The new time is written only after the call succeeded. A failed call leaves the old
        // time, and the next check covers the same period.
        checks.edit().putLong(key, now).apply();
        return new SynCheckNotificationEvent(count);
    }

    @Override
    protected Integer getAction() {
        return 9;
    }
}
