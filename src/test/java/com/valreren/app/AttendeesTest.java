/*
 * Tests Tech Summit's attendee list, company grouping, attend toggle, matches and account editing
 * against the stub server. The tests share the inherited device and reach Tech Summit's home
 * through open. Server state is read and changed directly through attendee, which returns the live
 * JSON held by the server store. So an edit there is what the app receives on its next sync, and
 * assertions on it see what the app sent. Screen checks use the dump text; assertOrder compares
 * first positions and loggedMarker reads a row view's visibility.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.FavouriteManager;

import org.junit.Test;

/** Attendees, matches and my account in Tech Summit, against the stub server. */
public class AttendeesTest extends DeviceTest {

    /** Boots, opens Tech Summit to its home, then runs the commands; returns the screen. */
    private String open(String... commands) throws Exception {
        // With no commands this just reaches the home screen and returns that screen.
        openTechSummit();
        return screenAfter(commands);
    }

    /** The commands of a login on the login screen's menu. */
    private static String[] login(String name) {
        return new String[] {"tap activateLoginButton", "type username " + name + "@valreren.test",
                "type password " + name + "123", "tap loginButton"};
    }

    /** The server's attendee (live state). */
    private JsonObject attendee(String id) {
        // Returns the store's own object, not a copy of it, so addProperty or remove on it changes
        // what the server serves. It returns null when no attendee has the id.
        for (JsonElement a : device.server().store().app("techsummit").getAsJsonArray("attendees")) {
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) return a.getAsJsonObject();
        }
        return null;
    }

    private static void assertOrder(String screen, String... texts) {
        // Compares consecutive pairs by first occurrence: for A, B, C it checks A before B and B
        // before C. A missing text gives -1 and fails.
        for (int i = 1; i < texts.length; i++) {
            assertTrue(screen, screen.indexOf(texts[i - 1]) >= 0 && screen.indexOf(texts[i - 1]) < screen.indexOf(texts[i]));
        }
    }

    private int loggedMarker(int row) {
        // getChildAt counts the list's current child views, so row is a position among the
        // laid-out rows.
        ListView list = device.activity().findViewById(R.id.list);
        return list.getChildAt(row).findViewById(R.id.has_logged).getVisibility();
    }

    @Test
    public void attendeesByNameWithTagFilterFavouritesAndDetail() throws Exception {
        String s = open("item sections 0");
        // Rows are sorted by name, and the logged marker shows for Ana's row and is gone for
        // Chloé's.
        assertOrder(s, "Ana García", "Ben Okafor", "Chloé Martin", "Dev Patel");
        assertEquals(View.VISIBLE, loggedMarker(0));
        assertEquals(View.GONE, loggedMarker(2));
        // Picking the Mobile tag keeps only Chloé and Dev.
        s = screenAfter("menu tags", "dialog Mobile");
        assertTrue(s, s.contains("Chloé Martin") && s.contains("Dev Patel") && !s.contains("Ana García") && !s.contains("Ben Okafor"));

        FavouriteManager favourites = ValrerenContext.getInstance().getFavouriteManager();
        // A long press starts a selection and the tap adds the second row, so both at1 and at2
        // become favourites in one menu action.
        screenAfter("menu tags", "dialog All", "longpress list 0", "item list 1", "menu Add to favourites");
        assertTrue(favourites.isFavourite("attendee", "at1") && favourites.isFavourite("attendee", "at2"));
        // Removing with only row 0 selected drops at1 and keeps at2.
        screenAfter("longpress list 0", "menu Remove from favourites");
        assertFalse(favourites.isFavourite("attendee", "at1"));
        assertTrue(favourites.isFavourite("attendee", "at2"));

        s = screenAfter("item list 2");
        assertEquals("AttendeeDetailActivity", device.activity().getClass().getSimpleName());
        assertTrue(s, s.contains("[name] Chloé Martin") && s.contains("[company] Acme") && s.contains("[title] Mobile lead")
                && s.contains("Cloud") && s.contains("Mobile"));
        // The star on the detail screen adds at3, Chloé's id.
        screenAfter("tap favourite");
        assertTrue(favourites.isFavourite("attendee", "at3"));
    }

    @Test
    public void companyHeadersShowOncePerCompany() throws Exception {
        String s = open("item sections 9");
        assertOrder(s, "[header] Acme", "Ana García", "Chloé Martin", "[header] Globex", "Ben Okafor", "[header] Initech", "Dev Patel");
        // A star toggle rebinds every row: the company keeps one header, over its first attendee.
        s = screenAfter("tap favouriteButtonArea");
        // indexOf equal to lastIndexOf means the Acme header occurs exactly once after the rebind.
        assertEquals(s, s.indexOf("[header] Acme"), s.lastIndexOf("[header] Acme"));
        assertOrder(s, "[header] Acme", "Ana García", "Chloé Martin", "[header] Globex");
        s = screenAfter("back", "item sections 0");
        assertFalse(s, s.contains("[header]"));
    }

    @Test
    public void unattendAfterAttendResyncsWhileReopeningWithinAMinuteDoesNot() throws Exception {
        String s = open("item sections 0");
        // A user who is not logged in sees neither attend control.
        assertFalse(s, s.contains("Attending") || s.contains("Attend this event"));
        screenAfter("back", "tap loginButton");
        screenAfter(login("ana"));
        s = screenAfter("item sections 0");
        assertTrue(s, s.contains("Attending") && s.contains("Ana García"));

        // Changes only the server copy; the reopen right after still shows the old name, so a
        // quick reopen does not resync.
        attendee("at4").addProperty("name", "Devi Patel");
        s = screenAfter("back", "item sections 0");
        assertTrue(s, s.contains("Dev Patel"));

        // Unattending resyncs: Ana leaves the list, the renamed attendee appears and the server's
        // at1 no longer lists event ts1.
        s = screenAfter("tap bottomActions");
        assertTrue(s, s.contains("Attend this event") && !s.contains("Ana García") && s.contains("Devi Patel"));
        assertFalse(attendee("at1").getAsJsonArray("events").contains(new JsonPrimitive("ts1")));
        // Tapping again attends, restoring both the list entry and the server's event id.
        s = screenAfter("tap bottomActions");
        assertTrue(s, s.contains("Attending") && s.contains("Ana García"));
        assertTrue(attendee("at1").getAsJsonArray("events").contains(new JsonPrimitive("ts1")));
    }

    @Test
    public void matchesListMatchingAttendeesAndMyAccountEditsProfileAndItems() throws Exception {
        // The fourth section is the matches screen and needs Ana's login first.
        open("item sections 3");
        screenAfter(login("ana"));
        assertEquals("MatchActivity", device.activity().getClass().getSimpleName());
        String s = screenAfter("tap list_matches_i_offer");
        // Matches exclude the user herself and attendees whose items do not match.
        assertTrue(s, s.contains("Ben Okafor") && !s.contains("Chloé Martin") && !s.contains("Dev Patel") && !s.contains("Ana García"));
        s = screenAfter("back", "tap list_matches_i_need");
        assertTrue(s, s.contains("Ben Okafor") && !s.contains("Chloé Martin"));

        // Submitting the account form writes the company to the server's attendee.
        screenAfter("back", "tap userInfo", "type field_1 Acme Labs", "tap submit");
        assertEquals("Acme Labs", attendee("at1").get("company").getAsString());
        // Two taps toggle offer items 1 and 0, which leaves only mi2 on the server.
        screenAfter("item match_items_offer 1", "item match_items_offer 0");
        assertEquals("[\"mi2\"]", attendee("at1").get("matchItemsOffer").toString());
        s = screenAfter("back", "tap list_matches_i_offer");
        // The new offer item changes who matches: Dev now appears and Ben no longer does.
        assertTrue(s, s.contains("Dev Patel") && !s.contains("Ben Okafor"));
    }

    @Test
    public void userWithoutMatchItemsIsSentToMyAccount() throws Exception {
        // The items are removed before the section is opened, so the login sync receives an
        // attendee without them.
        open();
        attendee("at1").remove("matchItemsOffer");
        attendee("at1").remove("matchItemsSearch");
        screenAfter("item sections 3");
        String s = screenAfter(login("ana"));
        // With no match items the matches screen shows only the edit entry, not the match lists.
        assertTrue(s, s.contains("[edit_matches]") && !s.contains("[list_matches_i_offer]"));
        // Picking a search item on the account screen is enough for the need list to find Chloé.
        screenAfter("tap edit_matches", "item match_items_search 1");
        assertEquals("MyAccountActivity", device.activity().getClass().getSimpleName());
        s = screenAfter("back", "tap list_matches_i_need");
        assertTrue(s, s.contains("Chloé Martin") && !s.contains("Ben Okafor"));
    }
}
