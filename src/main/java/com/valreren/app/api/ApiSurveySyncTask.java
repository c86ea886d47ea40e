/*
 * Downloads an event's surveys, parses the "surveys" element into Survey objects, and hands the
 * whole list with its event to SurveyManager.saveSurveys. No payload is returned to the listener.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;
import com.valreren.app.parser.BaseParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Syncs the surveys of an event (URL_SURVEY_SYNC) through SurveyManager.saveSurveys: the local
 * answers and sent mark are kept, surveys no longer listed are deleted.
 */
public class ApiSurveySyncTask extends ApiTask {

    private final AppEvent appEvent;

    public ApiSurveySyncTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // The event is used both in the formatted path and as the call context.
        ArrayList<Survey> surveys = BaseParser.gson().fromJson(valrerenContext.getApiManager()
                .call(String.format(ApiConst.URL_SURVEY_SYNC, appEvent.id), appEvent).get("surveys"),
                new TypeToken<ArrayList<Survey>>() {}.getType());
        valrerenContext.getSurveyManager().saveSurveys(appEvent, surveys);
        // The result is null, so callers must reread surveys from SurveyManager.
        return null;
    }

    @Override
    protected Integer getAction() {
        return 8;
    }
}
