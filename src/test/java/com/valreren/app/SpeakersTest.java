/*
 * Checks the speakers list and the questions-to-speakers section of Tech Summit against the stub
 * server's live store. The speakers list shows every speaker, filters by tag and adds favourites
 * by selection. The questions section lists only speakers who have a session open to questions,
 * and a question sent from a session reaches the server and shows in the app. agendaItems reads
 * the store directly, so a test can change sessions before the download or read back what the app
 * sent.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valreren.app.application.ValrerenContext;
import com.valreren.stubs.device.Device;

import org.junit.Test;

/** Speakers and questions to speakers in Tech Summit, against the stub server. */
public class SpeakersTest extends DeviceTest {

        /** The server's agenda items of the event (live state). */
    private JsonArray agendaItems() {
        JsonObject event = device.server().store().app("techsummit").getAsJsonArray("events").get(0).getAsJsonObject();
        return event.getAsJsonArray("agendaItems");
    }

    private JsonArray questions(int item) {
        return agendaItems().get(item).getAsJsonObject().getAsJsonArray("questions");
    }

    @Test
    public void speakersAndQuestionsToTheSpeakersOfOpenSessions() throws Exception {
        openTechSummit();
        // Home position 1 opens the speakers list, which shows all four speakers.
        String s = screenAfter("item sections 1");
        assertTrue(s, s.contains("Elena Ruiz") && s.contains("Frank Li") && s.contains("Ana García") && s.contains("Hugo Silva"));
        s = screenAfter("menu tags", "dialog Mobile");
        assertTrue(s, s.contains("Frank Li") && !s.contains("Elena Ruiz"));
        // All clears the tag filter before row 0 is long-pressed and favourited as sp1.
        screenAfter("menu tags", "dialog All", "longpress list 0", "menu Add to favourites");
        assertTrue(ValrerenContext.getInstance().getFavouriteManager().isFavourite("speaker", "sp1"));

        // Hugo's only session has its questions closed.
        s = screenAfter("back", "item sections 2");
        assertTrue(s, s.contains("Elena Ruiz") && s.contains("Frank Li") && s.contains("Ana García") && !s.contains("Hugo Silva"));
        s = screenAfter("item list 0");
        assertTrue(s, s.contains("Keynote: the cloud in 2030") && s.contains("Which provider do you use?"));
        s = screenAfter("type question How big is the hall?", "tap send");
        // After sending, the toast shows, the question joins the list and the input field is
        // emptied.
        assertTrue(s, s.contains("toast: Question sent") && s.contains("How big is the hall?") && s.contains("[question] edit: \"\""));
        // The new question is second in the session, after the one already there, and the detail
        // below names Elena Ruiz as its addressee.
        JsonObject sent = questions(0).get(1).getAsJsonObject();
        assertEquals("sp1", sent.get("speaker").getAsString());
        s = screenAfter("item list 1");
        assertTrue(s, s.contains("[name] Anonymous") && s.contains("[nameTo] Elena Ruiz") && s.contains("[body] How big is the hall?"));

        // Without a speaker: to the session's only speaker, or to all its speakers.
        s = screenAfter("back", "item list 0");
        assertTrue(s, s.contains("[nameTo] Elena Ruiz") && s.contains("[body] Which provider do you use?"));
        s = screenAfter("back", "back", "item list 1", "item list 0");
        assertTrue(s, s.contains("[nameTo] To all speakers") && s.contains("[body] Will the slides be shared?"));
    }

    @Test
    public void emptyQuestionIsNotSent() throws Exception {
        openTechSummit();
        // Only spaces are typed, so nothing is sent and the server keeps its one question.
        String s = screenAfter("item sections 2", "item list 0", "type question    ", "tap send");
        assertFalse(s, s.contains("toast:"));
        assertEquals(1, questions(0).size());
    }

    @Test
    public void noSessionWithQuestionsOpenGivesAnEmptyList() throws Exception {
        device = new Device().start();
        // Closing questions on every session before the download leaves the questions section with
        // no speakers.
        for (JsonElement item : agendaItems()) item.getAsJsonObject().addProperty("hasQuestions", false);
        String s = screenAfter("item current_apps 0", "tap download", "item sections 2");
        assertEquals("AecocQuestionsToSpeakersActivity", device.activity().getClass().getSimpleName());
        assertFalse(s, s.contains("Elena Ruiz") || s.contains("Frank Li") || s.contains("[name]"));
    }
}
