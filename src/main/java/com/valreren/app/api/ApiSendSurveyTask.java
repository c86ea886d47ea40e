/*
 * Builds the survey form from the event's basic data plus survey and event ids and one pair per
 * answer. It posts the form and only then marks the survey sent through SurveyManager.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.List;

/**
 * Sends the answers of a survey (URL_SURVEY_FILL: survey_id and responses[questionId][] per
 * answer) and marks it sent locally.
 */
public class ApiSendSurveyTask extends ApiTask {

    private final AppEvent appEvent;
    private final Survey survey;

    public ApiSendSurveyTask(ApiTaskListener listener, AppEvent appEvent, Survey survey) {
        super(listener);
        this.appEvent = appEvent;
        this.survey = survey;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        data.add(new BasicNameValuePair("survey_id", survey.id));
        // The event id is added explicitly on top of the event's basic data.
        data.add(new BasicNameValuePair("app_event_id", appEvent.id));
        for (Survey.Question question : survey.getQuestionsList()) {
            // The same key repeats for each answer, so a question q3 with answers "a" and "b"
            // yields responses[q3][]=a and responses[q3][]=b.
            for (String answer : question.answers) {
                // Null answers are skipped, and a question whose answers are all null sends
                // nothing.
                if (answer != null) {
                    data.add(new BasicNameValuePair("responses[" + question.id + "][]", answer));
                }
            }
        }
        valrerenContext.getApiManager().call(ApiConst.URL_SURVEY_FILL, data);
        // The sent mark is set after the call, so a failed post leaves the survey unsent for a
        // retry.
        valrerenContext.getSurveyManager().setSent(survey);
        return null;
    }

    @Override
    protected Integer getAction() {
        return 7;
    }
}
