package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.repository.AppEventRepository;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the app's event list (URL_EVENT) and stores it (events already downloaded keep their
 * local copy); returns the list, also kept as the context's last events.
 */
public class ApiEventsTask extends ApiTask {

    public ApiEventsTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        return fetch();
    }

    /** Reads and stores the event list; returns the stored events. */
    static ArrayList<AppEvent> fetch() throws ApiException, IOException {
        ValrerenContext context = ValrerenContext.getInstance();
        OAuth2Client client = context.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        EventsParser parser = new EventsParser(token.postResource(client, token, ApiConst.URL_EVENT,
                context.getBasicData(null)));
        parser.parser();
        ArrayList<AppEvent> events = new ArrayList<>();
        for (AppEvent appEvent : parser.events) {
            events.add(store(appEvent));
        }
        context.setAllLastEvents(events);
        return events;
    }

    /** Creates the event, or updates it while not downloaded; returns the stored copy. */
    static AppEvent store(AppEvent appEvent) {
        AppEventRepository repository = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository();
        AppEvent existent = (AppEvent) repository.findOneById(appEvent.id);
        if (existent == null) {
            repository.create(appEvent);
        } else if (!existent.downloaded) {
            repository.update(appEvent);
        } else {
            return existent;
        }
        return appEvent;
    }

    @Override
    protected Integer getAction() {
        return 25;
    }
}
