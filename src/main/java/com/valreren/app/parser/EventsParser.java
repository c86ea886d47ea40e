/*
 * Decodes the event list text with a plain Gson into Event objects and turns each one into an
 * AppEvent through AppEvent.parse, keeping the answer's order. Build the parser with the text,
 * call parser(), then read the public events list, which stays empty until parser() succeeds.
 */
package com.valreren.app.parser;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.gson.data.Event;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * Reads the event list of /api/event/: {"content": {"events": [Event, ...]}}.
 */
public class EventsParser {

    public ArrayList<AppEvent> events = new ArrayList<>();
    private final String json;

    public EventsParser(String json) {
        this.json = json;
    }

    /** Fills events; an answer without an event list throws ApiException. */
    public void parser() throws ApiException {
        Answer answer;
        try {
            answer = new Gson().fromJson(json, Answer.class);
        } catch (JsonParseException e) {
            // A JsonParseException from malformed text or a mistyped field is rethrown as
            // ApiException, so callers catch one exception type.
            throw new ApiException(e.getMessage());
        }
        // Gson returns null for empty text, so this check covers an empty answer as well as a
        // missing key.
        if (answer == null || answer.content == null || answer.content.events == null) {
            throw new ApiException("no events in answer");
        }
        // The list is replaced rather than appended to, so calling parser() twice does not
        // duplicate events.
        events = new ArrayList<>();
        for (Event event : answer.content.events) {
            AppEvent appEvent = new AppEvent();
            appEvent.parse(event);
            events.add(appEvent);
        }
    }

    private static class Answer {
        Content content;
    }

    private static class Content {
        ArrayList<Event> events;
    }
}
