/*
 * Covers how an event is entered and kept current: the home drawer and its user block, the
 * debug-only resync row, multi-event apps gated by an event code, a private app that needs a
 * login, and background updates. Most tests boot through openTechSummit or the app list, then edit
 * the stub server's store through app and section. A change made after download therefore shows
 * only once the app syncs again. Screen text is matched with contains or assertInOrder, and drawer
 * rows by their text colour against the theme's selected colour.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.stubs.device.Device;
import com.valreren.stubs.server.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Event entry: home and drawer, event sync, multi-event, background updates. */
public class EventEntryTest extends DeviceTest {

    @After
    public void tearDown() {
        System.clearProperty("meta.CONFIG_DEBUG");
    }

    @Test
    public void homeAndDrawerListTheSectionsMarkTheCurrentOneAndShowTheUserBlock() throws Exception {
        openTechSummit();
        String s = screenAfter("menu home");
        // The drawer lists Home first, then the sections in home order, and ends with the way back
        // to the event store.
        assertInOrder(s, "Home", "Attendees", "Speakers", "Ask the speakers", "Matchmaking", "Surveys",
                "Documents", "Sponsors", "Comment wall", "Videos", "Back to event store");
        assertTrue(s, s.contains("[loginButton] button: Log in / Register") && !s.contains("Dev:") && !s.contains("My events"));
        // Home, at row 0, has the selected colour and Attendees does not.
        assertEquals(selectedColor(), rowColor(0));
        assertNotEquals(selectedColor(), rowColor(1));
        screenAfter("tap loginButton");
        login("ana@valreren.test", "ana123");
        s = screenAfter("menu home");
        // After login the drawer shows Ana's name, her company and role, the edit-account tip and
        // a badge of 1 on Surveys.
        assertTrue(s, s.contains("[user_info_title] Ana García") && s.contains("[user_info_subtitle] Acme - CTO")
                && s.contains("[tip_edit_account]") && s.contains("Surveys\n  [badge] 1") && !s.contains("[loginButton]"));
        // After further openings the edit-account tip no longer shows.
        s = screenAfter("menu home", "menu home");
        assertFalse(s, s.contains("[tip_edit_account]"));
        // Covered for a moment (paused, not stopped), then back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(device.activity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(device.activity());
        // Drawer row 1 opens Attendees, and the drawer on that screen marks that row as selected.
        screenAfter("item sections_list_drawer 1");
        assertEquals("AttendeeListActivity", activity());
        assertEquals(selectedColor(), rowColor(1));
    }

    @Test
    public void devSectionSyncsTheEventBehindAProgressDialogThenOpensHome() throws Exception {
        // Turns on the Dev row in the drawer and is set before the device boots; tearDown clears
        // it so it does not reach other tests.
        System.setProperty("meta.CONFIG_DEBUG", "true");
        openTechSummit();
        // Renamed on the server only after the download, so Films can appear only through a
        // resync.
        section("ts-vid").addProperty("name", "Films");
        // Counts the progress dialogs already shown, so the later check proves the resync showed a
        // new one.
        long dialogs = progressDialogs();
        String s = screenAfter("menu home");
        assertTrue(s, s.contains("Companies\n  [drawer_menu_item_text] Dev: sync event again"));
        // Row 11 is the Dev sync row.
        s = screenAfter("item sections_list_drawer 11");
        assertEquals("HomeActivity", activity());
        assertTrue(s, s.contains("[name] Films"));
        assertTrue(progressDialogs() > dialogs);
    }

    @Test
    public void multiEventAppAsksForACodeOnLaunchThenListsMyEventsAndAllEvents() throws Exception {
        device = new Device().start();
        // Switched on in the store before the download, so the app asks for a code as soon as it
        // opens.
        app("musicfest").getAsJsonObject("config").addProperty("ask_for_event_code_on_launch", true);
        // coming_apps position 1 is the multi-event Music Festival app.
        screenAfter("item coming_apps 1", "tap download");
        assertEquals("EnterCodeEventActivity", activity());
        String s = screenAfter("type code VIP2025", "tap redeem");
        // The code VIP2025 redeems the VIP night event, which home then shows.
        assertTrue(s, s.startsWith("activity: HomeActivity") && s.contains("[title] VIP night"));
        assertInOrder(screenAfter("menu home"), "Home", "Music Festival", "My events", "All events");
        // Drawer row 3 opens All events, listing Spring, VIP and Summer night in that order.
        s = screenAfter("item sections_list_drawer 3");
        assertTrue(s, s.startsWith("activity: AllEventsActivity"));
        assertInOrder(s, "Spring night", "VIP night", "Summer night");
        s = screenAfter("item list 0");
        assertTrue(s, s.startsWith("activity: HomeActivity") && s.contains("[title] Spring night") && s.contains("[name] Artists"));
        // With Spring night open, the same drawer row 3 leads to My events, which holds only the
        // two events downloaded so far.
        s = screenAfter("menu home", "item sections_list_drawer 3");
        assertEquals("MyEventsActivity", activity());
        assertTrue(s, s.contains("Spring night") && s.contains("VIP night") && !s.contains("Summer night"));
    }

    @Test
    public void wrongEventCodeIsAlertedAndNoEventIsDownloaded() throws Exception {
        device = new Device().start();
        // The download leads to the event list, and row 1 there (VIP night) leads to the code
        // screen.
        screenAfter("item coming_apps 1", "tap download", "item list 1");
        // VIP2024 is not the code for VIP night, so the code screen stays open and shows an alert.
        String s = screenAfter("type code VIP2024", "tap redeem");
        assertEquals("EnterCodeEventActivity", activity());
        assertTrue(s, s.contains("[event_name] VIP night") && s.contains("dialog:\n  [message] The event code is not valid"));
        assertFalse(ValrerenContext.getInstance().getAppEventManager().hasEventsDownloaded());
    }

    @Test
    public void privateAppShowsItsPrivateSectionsOnlyAfterLogin() throws Exception {
        device = new Device().start();
        // coming_apps position 0 is the private app. It opens on the login screen and stores no
        // sections until the user logs in.
        screenAfter("item coming_apps 0", "tap download");
        assertEquals("LoginActivity", activity());
        assertEquals(0, ValrerenContext.getInstance().getDatabaseManager().getSectionRepository().count());
        screenAfter("tap activateLoginButton", "tap accept_terms_button", "tap accept");
        String s = login("carla@valreren.test", "carla123");
        assertTrue(s, s.startsWith("activity: HomeActivity") && s.contains("[name] Members") && s.contains("[name] Abstracts"));
    }

    @Test
    public void noResyncWithinFiveMinutesOfTheLastCheck() throws Exception {
        openTechSummit();
        // Publishes version 3 just after the download, inside the five-minute window.
        newVersion();
        String s = screenAfter("menu home", "item sections_list_drawer 1", "back");
        assertTrue(s, s.startsWith("activity: HomeActivity") && s.contains("[name] Videos") && !s.contains("Films"));
        // The app keeps version 2, the one it downloaded, because visiting a section and coming
        // back did not trigger a check.
        assertEquals(2, (int) ValrerenContext.getInstance().getCurrentAppEvent().version);
    }

    @Test
    public void reopenedAppSyncsANewerEventVersionAndKeepsItsBackgroundUpdates() throws Exception {
        openTechSummit();
        String photo = newVersion();
        // Leaving for the store and reopening the app from my_apps makes it check the server,
        // which now has version 3.
        String s = screenAfter("menu home", "tap back_eventstore", "item my_apps 0");
        assertTrue(s, s.startsWith("activity: HomeActivity") && s.contains("[name] Films"));
        AppEvent event = ValrerenContext.getInstance().getCurrentAppEvent();
        assertEquals(3, (int) event.version);
        assertTrue(ValrerenContext.getInstance().getPhotoManager().hasPhoto(photo, event));
        screenAfter("menu home", "tap loginButton");
        login("ben@valreren.test", "ben123");
        // Idling the main looper for five minutes lets the background update run with Ben logged
        // in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        screenAfter("wait 100");
        // The update registered the device under Ben's user and fetched one message thread.
        JsonObject registered = app("techsummit").getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("ben@valreren.test", registered.get("user").getAsString());
        assertEquals(1, ValrerenContext.getInstance().getDatabaseManager().getMessageThreadRepository().count());
        // Hidden for two minutes (the wall clock, which idling the looper leaves alone): the updates
        // stop at their next run, and start again when the user comes back.
        run("home");
        ReflectionHelpers.setStaticField(ValrerenApplication.class, "lastActivityVisibleTimeStamp", System.currentTimeMillis() - 120000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Clearing the registrations shows whether any later update runs, since an update that
        // runs registers the device again.
        app("techsummit").remove("devices");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        screenAfter("wait 100");
        // Still absent, so the updates stopped while the app was hidden.
        assertFalse(app("techsummit").has("devices"));
        screenAfter("recents");
        // Coming back through recents starts them again, and the device is registered once more.
        assertTrue(app("techsummit").has("devices"));
    }

    /** The server publishes version 3 of Tech Summit: Videos renamed, a new event photo. Returns its url. */
    private String newVersion() {
        JsonObject event = app("techsummit").getAsJsonArray("events").get(0).getAsJsonObject(), photo = new JsonObject();
        String url = "http://127.0.0.1:" + device.server().port() + "/files/techsummit_photo.png?v=3";
        photo.addProperty("list", url);
        event.add("photo", photo);
        event.addProperty("version", 3);
        section("ts-vid").addProperty("name", "Films");
        return url;
    }

    private String login(String user, String password) throws Exception {
        // Expects the login screen to be open. activateLoginButton reveals the form, then the
        // credentials are typed and sent, and the screen after that is returned.
        return screenAfter("tap activateLoginButton", "type username " + user, "type password " + password, "tap loginButton");
    }

        private static JsonObject app(String name) {
        // The stub server's live store JSON, so edits here change what the app downloads or syncs
        // next.
        return StubServer.get().store().app(name);
    }

    /**
     * Looks up a section of Tech Summit's first event by id. An unknown id fails the test with
     * that id as the message.
     */
    private static JsonObject section(String id) {
        for (var s : app("techsummit").getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("sections")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) return s.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    private static int selectedColor() {
        return Color.parseColor(ColorFaker.theme_menu_selected_color());
    }

    private int rowColor(int row) {
        // Reads the text colour of the label in a drawer row, picked by child index.
        ViewGroup list = (ViewGroup) device.activity().findViewById(R.id.sections_list_drawer);
        return ((TextView) list.getChildAt(row).findViewById(R.id.drawer_menu_item_text)).getCurrentTextColor();
    }

    private static long progressDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    private static void assertInOrder(String screen, String... texts) {
        // Each search starts at the index where the previous text was found, so the texts must
        // appear in the given order. For Home then Attendees, Attendees is searched for from
        // Home's index onward.
        int at = 0;
        for (String t : texts) {
            at = screen.indexOf(t, at);
            assertTrue(t + " in order in\n" + screen, at >= 0);
        }
    }
}
