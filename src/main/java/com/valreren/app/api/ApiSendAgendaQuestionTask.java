/*
 * Posts a question on an agenda item and parses the returned "question" element into an
 * AgendaQuestion. The event and agenda item ids are inherited from ApiAgendaQuestionsTask.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.BaseParser;

import java.io.IOException;

/**
 * Sends a question to one speaker of an agenda item, or to all of them when speakerId is null
 * (URL_SEND_AGENDA_QUESTION); returns the stored AgendaQuestion.
 */
public class ApiSendAgendaQuestionTask extends ApiAgendaQuestionsTask {

    private final String speakerId;
    private final String body;

    public ApiSendAgendaQuestionTask(ApiTaskListener listener, AppEvent appEvent, String agendaItemId,
                                     String speakerId, String body) {
        super(listener, appEvent, agendaItemId);
        this.speakerId = speakerId;
        this.body = body;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // The path is formatted with the event id first and the agenda item id second. A null
        // speakerId is sent as an empty speaker_id value instead of being left out.
        return BaseParser.gson().fromJson(valrerenContext.getApiManager().call(
                String.format(ApiConst.URL_SEND_AGENDA_QUESTION, appEvent.id, agendaItemId), appEvent,
                "body", body, "speaker_id", speakerId == null ? "" : speakerId).get("question"), AgendaQuestion.class);
    }

    @Override
    protected Integer getAction() {
        return 21;
    }
}
