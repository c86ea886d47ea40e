/*
 * Plain holder that Gson fills from an event sync answer: content wraps data, and data holds the
 * event with its related lists. It has no parsing logic of its own; SyncParser2 fills content and
 * checks that the event is there.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Video;

import java.util.ArrayList;

/**
 * The content of an event sync (/api/sync/sync/{eventId}), as AppEventManager.installAppEvent
 * stores it.
 */
public class SyncParser {

    /**
     * Null until a subclass or Gson sets it; a list absent from the JSON stays null.
     */
    public Content content;

    public static class Content {
        public Data data;
    }

    /** Everything of one event; each list may be missing. */
    public static class Data {
        public AppEvent event;
        public ArrayList<Section> sections;
        public ArrayList<Attendee> attendees;
        public ArrayList<Speaker> speakers;
        public ArrayList<AgendaItem> agendaItems;
        public ArrayList<Survey> surveys;
        public ArrayList<Document> documents;
        public ArrayList<Sponsor> sponsors;
        public ArrayList<Tag2> tags2;
        public ArrayList<Video> videos;
    }
}
