/*
 * Tests Tech Summit's comment wall: order and ownership of rows, posting, blank input, reloads,
 * author taps and the unread badge. openWall installs the app, opens the wall section and logs Ana
 * in, then returns the list's adapter. Later assertions read that same adapter after further
 * commands, so they see whatever it holds after reloads. Authors are reported with " (own)" when
 * the adapter gives view type 0.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.adapter.CommentsListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The comment wall of Tech Summit (seed: Ben, then Chloé with an image, then Ana's YouTube link). */
public class CommentsTest extends DeviceTest {

    private void login() throws Exception {
        // run executes commands without returning a screen.
        run("tap activateLoginButton", "type username ana@valreren.test", "type password ana123", "tap loginButton");
    }

    /** Installs Tech Summit, opens its comment wall and logs Ana in; returns the wall's adapter. */
    private CommentsListAdapter openWall() throws Exception {
        openTechSummit();
        run("item sections 7");
        login();
        assertEquals("CommentsActivity", activity());
        // Kept by the tests and read after later commands, so their checks depend on the list
        // keeping this adapter.
        return (CommentsListAdapter) ((ListView) device.activity().findViewById(R.id.list)).getAdapter();
    }

    private static List<String> authors(CommentsListAdapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // View type 0 is the own-comment row.
            out.add(((Comment) a.getItem(i)).author.name + (a.getItemViewType(i) == 0 ? " (own)" : ""));
        }
        return out;
    }

    @Test
    public void wallOrdersByTimeOwnRightAndPostsAComment() throws Exception {
        CommentsListAdapter wall = openWall();
        assertEquals(List.of("Ben Okafor", "Chloé Martin", "Ana García (own)"), authors(wall));
        ListView list = (ListView) device.activity().findViewById(R.id.list);
        // The third row is Ana's YouTube link, so its video container shows.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.videoContainer).getVisibility());

        run("type comment_body Hello from Ana", "tap comment_send");
        // The posted comment is appended as a fourth own row.
        assertEquals(List.of("Ben Okafor", "Chloé Martin", "Ana García (own)", "Ana García (own)"), authors(wall));
        assertEquals("Hello from Ana", ((Comment) wall.getItem(3)).body);
        // The input is emptied after sending.
        assertEquals("", ((TextView) device.activity().findViewById(R.id.comment_body)).getText().toString());
    }

    @Test
    public void emptyCommentIsNotSentAndAReloadRepeatsNoComment() throws Exception {
        CommentsListAdapter wall = openWall();
        // A body of only spaces shows no dialog; the count of 3 later confirms nothing was added.
        run("type comment_body    ", "tap comment_send");
        assertFalse(device.screen(), device.screen().contains("dialog:"));

        run("tap image");
        assertEquals("ShowImageActivity", activity());
        assertTrue(device.screen().contains("Our stand today"));
        run("back");
        // Back on the wall it is read again: the same ids arrive a second time
        assertEquals("CommentsActivity", activity());
        // The reload brings the same comment ids again, and the count stays 3 rather than growing.
        assertEquals(3, wall.getCount());
    }

    @Test
    public void authorOpensAttendeeDetailButOwnCommentOpensNothing() throws Exception {
        openWall();
        // Tapping Ana's own name leaves the wall, while Ben's name opens his attendee detail.
        run("tap name 2");
        assertEquals("CommentsActivity", activity());
        run("tap name 0");
        assertEquals("AttendeeDetailActivity", activity());
        assertTrue(device.screen().contains("Ben Okafor"));
    }

    @Test
    public void unreadCountIsTheDrawerBadgeClearedWhenTheWallIsRead() throws Exception {
        openTechSummit();
        // Ana logs in from the home screen's login button this time, not from the wall.
        run("menu home", "tap loginButton");
        login();
        // A new start: the background check runs for the logged user (never checked: all others' comments)
        run("restart", "item my_apps 0");
        assertEquals("HomeActivity", activity());
        // The badge counts the two comments by others; Ana's own comment is not counted.
        assertEquals("2", badge("Comment wall"));

        run("item sections 7");
        assertEquals("CommentsActivity", activity());
        // Opening the wall resets the stored unread count, which hides the badge.
        assertEquals(0, ValrerenContext.getInstance().getNbUnReadComments());
        assertEquals("", badge("Comment wall"));
    }

    /** The shown badge of the drawer item titled name ("" when hidden). */
    private String badge(String name) {
        // The drawer items are searched by their text, and an error is thrown when no item has
        // that name.
        ViewGroup items = (ViewGroup) device.activity().findViewById(R.id.sections_list_drawer);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.drawer_menu_item_text)).getText().toString())) {
                TextView badge = (TextView) item.findViewById(R.id.badge);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
            }
        }
        throw new AssertionError("no drawer item " + name);
    }
}
