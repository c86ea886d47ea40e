/*
 * Decodes an attendee answer with BaseParser.gson(), so dates given in seconds and nested JSON in
 * String fields are read the same way as elsewhere. Call parser() first, because getAttendee()
 * returns null until it succeeds.
 */
package com.valreren.app.parser;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.Attendee;
import com.google.gson.JsonParseException;

/**
 * Reads an attendee answer (create, create-external, profile): {"content": {"attendee": {...}}}.
 * An answer {"error": "message"} is a refusal meant for the user.
 */
public class RegisterParser {

    private final String json;
    private Attendee attendee;

    public RegisterParser(String json) {
        this.json = json;
    }

    public void parser() throws ApiException {
        Answer answer;
        try {
            answer = BaseParser.gson().fromJson(json, Answer.class);
        } catch (JsonParseException e) {
            throw new ApiException(e.getMessage());
        }
        // The error key is checked before content, so an answer that carries both is treated as a
        // refusal, and the attendee is ignored.
        if (answer != null && answer.error != null) {
            throw new ApiException(answer.error, true);
        }
        // Valid JSON without content or attendee is still a failure, so a successful parser()
        // never leaves the attendee null.
        if (answer == null || answer.content == null || answer.content.attendee == null) {
            throw new ApiException("no attendee in answer");
        }
        attendee = answer.content.attendee;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    private static class Answer {
        String error;
        Content content;
    }

    private static class Content {
        Attendee attendee;
    }
}
