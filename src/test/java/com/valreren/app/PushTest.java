/*
 * Sends push data messages to Tech Summit through the device's push command and checks both
 * outcomes. While the app is visible, an alert appears whose Open button opens the item. In the
 * background, one notification per id is posted, and tapping it opens the app at the item. A
 * comment item leads to the comments section, which sends an anonymous user to the login screen
 * with the section id attached. Other tests cover a multi-event app, a single-app build chosen by
 * a system property, and pushes that show nothing, and tearDown resets that property and the
 * updating flag so the next test starts without them.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valreren.app.application.ValrerenContext;
import com.valreren.stubs.device.Device;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push data messages for Tech Summit (app id 1), its app visible or in the background. */
public class PushTest extends DeviceTest {

    /**
     * Common prefix. Each test appends item_type and a message, quoted when it has spaces.
     */
    private static final String PUSH = "push notification_id=n1 app_event_id=ts1 app_id=1 ";
    @After
    public void tearDown() {
        System.clearProperty("meta.LOAD_APP_NAME");
        ValrerenContext.setIsUpdating(false);
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications that Robolectric's shadow of the notification manager has recorded as
        // posted.
        return shadowOf(nm).getAllNotifications();
    }

    /** The comment item opened: the comments section, which sends the anonymous user to log in first. */
    private void assertCommentsOpened() {
        Intent intent = device.activity().getIntent();
        assertEquals("LoginActivity", device.activity().getClass().getSimpleName());
        // The login screen carries the comments section id, ts-com, as from_section.
        assertEquals("ts-com", intent.getStringExtra("from_section"));
    }

    @Test
    public void visibleAppShowsTheAlertWhoseButtonOpensTheItem() throws Exception {
        openTechSummit();
        run(PUSH + "item_type=comment message=\"A new comment\"");
        String screen = device.screen();
        assertTrue(screen, screen.contains("A new comment") && screen.contains("button: Open"));
        // No notification is posted while the app is visible.
        assertTrue(notifications().isEmpty());
        run("dialog Open");
        assertCommentsOpened();
    }

    @Test
    public void backgroundAppGetsOneNotificationPerIdThatOpensTheApp() throws Exception {
        openTechSummit();
        // Both pushes share id n1, so the second replaces the first and its text is the one shown.
        run("home", PUSH + "item_type=comment message=Hello", PUSH + "item_type=comment message=\"Hello again\"");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Tech Summit", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello again", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification goes through the app list activity rather than straight to the
        // section.
        assertEquals("com.valreren.app.activity.AppListActivity", target.getComponent().getClassName());

        // Back to the app without the notification (recents): it is still open, home and sections show.
        String s = screenAfter("recents");
        assertTrue(s, s.startsWith("activity: HomeActivity") && s.contains("[name] Videos"));
        assertTrue(screenAfter("item sections 8").startsWith("activity: VideoListActivity"));
        // Tapping the notification now opens the comment item.
        run("home", "notification 0");
        assertCommentsOpened();
    }

    @Test
    public void backgroundPushForAMultiEventAppKeepsItsCurrentEvent() throws Exception {
        device = new Device().start();
        // Downloads the multi-event app's first event, Spring night, then goes home and gets a
        // push for that app.
        run("item coming_apps 1", "tap download", "item list 0", "home",
                "push notification_id=n2 app_event_id=mf1 app_id=2 item_type=comment message=Hello");
        String s = screenAfter("recents");
        assertTrue(s, s.startsWith("activity: HomeActivity") && s.contains("[title] Spring night"));
    }

    @Test
    public void listReadyForTheNextAppAfterANotificationOpenedAnApp() throws Exception {
        device = new Device().start();
        run("item coming_apps 1", "tap download", "back", "home",
                "push notification_id=n2 app_event_id=mf1 app_id=2 item_type=comment message=Hello", "notification 0");
        // The notification reopens the multi-event app at its event list.
        assertEquals("AllEventsActivity", activity());
        run("back", "item current_apps 0");
        // The app list still opens details for its first current app.
        assertEquals("AppDetailActivity", activity());
    }

    @Test
    public void singleAppBuildNotificationOpensMainActivityWithTheApp() throws Exception {
        // With this build property the device boots straight into Tech Summit's home.
        System.setProperty("meta.LOAD_APP_NAME", "techsummit");
        device = new Device().start();
        assertEquals("HomeActivity", device.activity().getClass().getSimpleName());
        run("home", PUSH + "item_type=comment message=Hello");
        Intent target = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("com.valreren.app.activity.MainActivity", target.getComponent().getClassName());
        // The intent names the app to load by its name.
        assertEquals("techsummit", target.getStringExtra("load_app"));
        run("notification 0");
        assertCommentsOpened();
    }

    @Test
    public void invalidTypeOrAnUpdateRunningShowsNothing() throws Exception {
        openTechSummit();
        run(PUSH + "item_type=bogus message=Hello");
        // A bogus item type shows no dialog in the foreground, and in the background it posts
        // nothing.
        assertFalse(device.screen().contains("dialog:"));
        run("home", PUSH + "item_type=bogus message=Hello");
        ValrerenContext.setIsUpdating(true);
        // A valid push is also dropped while an update is running.
        run(PUSH + "item_type=comment message=Hello");
        assertTrue(notifications().isEmpty());
    }
}
