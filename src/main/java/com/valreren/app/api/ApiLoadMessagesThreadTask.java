/*
 * Fetches the user's message threads, parses them with the shared Gson, and hands them to the
 * message thread manager. Whatever saveThreads returns becomes the payload of the event.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.model.MessageThread;
import com.valreren.app.parser.BaseParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the logged user's message threads (URL_MESSAGE_THREADS) into the local database; returns
 * LoadMessagesThreadEvent telling whether one is unread.
 */
public class ApiLoadMessagesThreadTask extends ApiTask {

    public ApiLoadMessagesThreadTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // The call carries no event, and the thread list is read from the "threads" element of the
        // answer.
        ArrayList<MessageThread> threads = BaseParser.gson().fromJson(
                valrerenContext.getApiManager().call(ApiConst.URL_MESSAGE_THREADS, null).get("threads"),
                new TypeToken<ArrayList<MessageThread>>() {}.getType());
        // Storing the threads happens before the event is built, so listeners see the saved state.
        return new LoadMessagesThreadEvent(valrerenContext.getMessageThreadManager().saveThreads(threads));
    }

    @Override
    protected Integer getAction() {
        return 11;
    }
}
