/*
 * Fetches the questions for one agenda item of an event. doAction fills URL_GET_AGENDA_QUESTIONS
 * with the event id and item id, calls it through the ApiManager, and parses the answer's
 * "questions" array with the shared Gson into AgendaQuestion objects. getAction tags the result
 * with 20 for the listener.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.BaseParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the questions sent to the speakers of an agenda item (URL_GET_AGENDA_QUESTIONS); returns
 * ArrayList&lt;AgendaQuestion&gt;.
 */
public class ApiAgendaQuestionsTask extends ApiTask {

    /**
     * Supplies both the id in the URL and the event passed along with the call.
     */
    protected final AppEvent appEvent;
    protected final String agendaItemId;

    public ApiAgendaQuestionsTask(ApiTaskListener listener, AppEvent appEvent, String agendaItemId) {
        super(listener);
        this.appEvent = appEvent;
        this.agendaItemId = agendaItemId;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // The TypeToken keeps the element type AgendaQuestion, which a plain ArrayList class
        // literal would lose to erasure.
        ArrayList<AgendaQuestion> questions = BaseParser.gson().fromJson(valrerenContext.getApiManager()
                .call(String.format(ApiConst.URL_GET_AGENDA_QUESTIONS, appEvent.id, agendaItemId), appEvent)
                .get("questions"), new TypeToken<ArrayList<AgendaQuestion>>() {}.getType());
        return questions;
    }

    @Override
    protected Integer getAction() {
        return 20;
    }
}
