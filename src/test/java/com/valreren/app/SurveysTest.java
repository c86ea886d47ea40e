/*
 * Logs Ana into Tech Summit on the way to its surveys, then answers, sends and reopens surveys.
 * The setup shows that opening the surveys section sends an anonymous user to log in first and
 * then continues to the survey list. One survey has four questions: one typed, one single choice,
 * one multiple choice and one rating. A sent survey keeps its answers and offers no Send, and
 * leaving a required question empty blocks the send with a dialog that leads back to it.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import com.valreren.stubs.device.Device;

import org.junit.Before;
import org.junit.Test;

/** The surveys section of Tech Summit, for the logged user Ana (she sent "Catering" before). */
public class SurveysTest extends DeviceTest {

    /** Tech Summit downloaded, its surveys section opened from home: Ana logs in first. */
    @Before
    public void openSurveys() throws Exception {
        device = new Device().start();
        device.run("item current_apps 0");
        device.run("tap download");
        device.run("item sections 4");
        // The surveys section opens the login screen first for a user who is not logged in.
        assertEquals("LoginActivity", device.activity().getClass().getSimpleName());
        device.run("tap activateLoginButton");
        device.run("type username ana@valreren.test");
        device.run("type password ana123");
        device.run("tap loginButton");
        assertEquals("SurveyListActivity", device.activity().getClass().getSimpleName());
    }

    @Test
    public void answeredSurveyIsSentOnceAndKeepsItsAnswers() throws Exception {
        // Answers all four questions in turn: text, one option, two options, then a rating of 4.
        device.run("item list 0");
        device.run("type answer_text The talks");
        device.run("tap next_button");
        device.run("tap option_1");
        device.run("tap next_button");
        device.run("tap option_0");
        device.run("tap option_2");
        device.run("tap next_button");
        device.run("rate answer_rating 4");
        device.run("tap send_button");
        String screen = device.screen();
        assertTrue(screen, screen.startsWith("activity: HomeActivity") && screen.contains("toast: Survey sent"));

        device.run("item sections 4");
        device.run("item list 0");
        // When reopened, the first answer is still filled in.
        assertTrue(device.screen().contains("edit: \"The talks\""));
        device.run("tap next_button");
        device.run("tap next_button");
        device.run("tap next_button");
        screen = device.screen();
        // Once the survey has been sent, the last question has no Send button.
        assertTrue(screen, screen.contains("Question 4 of 4") && !screen.contains("Send"));
    }

    @Test
    public void requiredQuestionLeftEmptyStopsTheSendAndLeadsToIt() throws Exception {
        device.run("item list 0");
        // Skips the text question and leaves it empty.
        device.run("tap next_button");
        device.run("tap option_0");
        device.run("tap next_button");
        device.run("tap next_button");
        device.run("rate answer_rating 5");
        device.run("tap send_button");
        String screen = device.screen();
        assertTrue(screen, screen.contains("dialog:") && screen.contains("What did you like most?")
                && screen.contains("must be answered"));
        // The dialog's button returns to the first question, and no sent toast appears.
        device.run("dialog go to question");
        screen = device.screen();
        assertTrue(screen, screen.startsWith("activity: SurveyDoActivity") && screen.contains("Question 1 of 4")
                && !screen.contains("toast:"));
    }

    @Test
    public void surveySentBeforeShowsItsAnswersAndNoSend() throws Exception {
        // Row 1 is the survey Ana sent before.
        device.run("item list 1");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Rate the lunch"));
        assertFalse(screen, screen.contains("Send"));
        RatingBar rating = device.activity().findViewById(R.id.answer_rating);
        assertEquals(4f, rating.getRating(), 0f);
    }
}
