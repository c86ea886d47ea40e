package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A survey of an event. questions is the JSON array of its questions; responses and sent are local:
 * the answers saved by SurveyManager and whether the survey was sent.
 */
@DatabaseTable
public class Survey {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String questions;

    /** JSON object: question id -> list of answers. */
    @DatabaseField
    public String responses;

    @DatabaseField
    public boolean sent;

    private transient ArrayList<Question> questionsList;

    /**
     * The questions, parsed once per Survey object, so the answers set on them stay with it.
     */
    public ArrayList<Question> getQuestionsList() {
        if (questionsList == null) {
            questionsList = questions == null ? null : BaseParser.gson().<ArrayList<Question>>fromJson(
                    questions, new TypeToken<ArrayList<Question>>() {}.getType());
            if (questionsList == null) {
                questionsList = new ArrayList<>();
            }
        }
        return questionsList;
    }

    /**
     * One question. type: "text", "choice" (one of options), "multiple" (any of options) or
     * "rating" (1 to App.rating_number_stars).
     */
    public static class Question {
        public String id;
        public String title;
        public String type;
        public boolean required;
        public ArrayList<String> options;
        /** The answers given (one for text, choice and rating). */
        public ArrayList<String> answers = new ArrayList<>();

        public boolean isRequired() {
            return required;
        }

        public boolean isAnswered() {
            for (String answer : answers) {
                if (answer != null && answer.trim().length() > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Why a survey cannot be sent: question_id is the index of the question to fix.
     */
    public static class Error {
        public String title;
        public int question_id;
        private final String message;

        public Error(String title, String message, int questionIndex) {
            this.title = title;
            this.message = message;
            this.question_id = questionIndex;
        }

        public String getMessage() {
            return message;
        }
    }
}
