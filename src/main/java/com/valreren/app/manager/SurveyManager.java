package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.repository.SurveyRepository;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers of the event surveys: kept with each Survey row (responses, sent).
 */
public class SurveyManager {

    protected Context context;

    public SurveyManager(Context context) {
        this.context = context;
    }

    private SurveyRepository repository() {
        return ValrerenContext.getInstance().getDatabaseManager().getSurveyRepository();
    }

    public boolean surveyHasSent(Survey survey) {
        return survey.sent;
    }

    /** Puts the stored answers back on the survey's questions. */
    public void initResponses(Survey survey) {
        HashMap<String, ArrayList<String>> responses = survey.responses == null ? null
                : BaseParser.gson().<HashMap<String, ArrayList<String>>>fromJson(survey.responses,
                        new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType());
        if (responses != null) {
            for (Survey.Question question : survey.getQuestionsList()) {
                if (responses.containsKey(question.id)) {
                    question.answers = responses.get(question.id);
                }
            }
        }
    }

    /** The first required question left unanswered, or null when the survey can be sent. */
    public Survey.Error validateSurvey(Survey survey) {
        ArrayList<Survey.Question> questions = survey.getQuestionsList();
        for (int i = 0; i < questions.size(); i++) {
            Survey.Question question = questions.get(i);
            if (question.isRequired() && !question.isAnswered()) {
                return new Survey.Error(question.title, context.getString(R.string.survey_required_question), i);
            }
        }
        return null;
    }

    /** Stores the answers of the survey's questions. */
    public void saveSurvey(Survey survey) {
        HashMap<String, ArrayList<String>> responses = new HashMap<>();
        for (Survey.Question question : survey.getQuestionsList()) {
            responses.put(question.id, question.answers);
        }
        survey.responses = BaseParser.gson().toJson(responses);
        repository().update(survey);
    }

    /** Marks the survey as sent (after the server accepted it): it cannot be sent again. */
    public void setSent(Survey survey) {
        survey.sent = true;
        repository().update(survey);
    }

    /**
     * Replaces the surveys of the event with these, keeping the answers and the sent mark stored
     * for surveys already known.
     */
    public void saveSurveys(AppEvent appEvent, List<Survey> surveys) {
        SurveyRepository repository = repository();
        ArrayList<String> ids = new ArrayList<>();
        for (Survey survey : surveys) {
            ids.add(survey.id);
            survey.appEventId = appEvent.id;
            Survey stored = (Survey) repository.findOneById(survey.id);
            if (stored == null) {
                repository.create(survey);
            } else {
                survey.responses = stored.responses;
                survey.sent = survey.sent || stored.sent;
                repository.update(survey);
            }
        }
        for (Object stored : repository.getAll(appEvent.id)) {
            if (!ids.contains(((Survey) stored).id)) {
                repository.delete(stored);
            }
        }
    }
}
