/*
 * Tests the container, the app store around the apps, as a user drives it: splash, single-app and
 * private builds, search, app codes, download, open and uninstall. Build variants are set with
 * meta, which puts system properties named meta.KEY and records them in metas so tearDown clears
 * them after each test. Each test starts its own device, and installTechSummit leaves Tech Summit
 * downloaded with the list showing. Checks read the screen dump, activity names, the stub server's
 * store and the app's files and preferences.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.stubs.device.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The container: app list, search, app codes, download, open and uninstall, run as a user runs them. */
public class ContainerTest extends DeviceTest {

    /**
     * Without clearing these, a variant such as a private container would carry over into later
     * tests.
     */
    private final List<String> metas = new ArrayList<>();

    @After
    public void tearDown() {
        metas.forEach(System::clearProperty);
    }

    /** A build variant: manifest meta-data com.valreren.app.KEY. */
    private void meta(String key, String value) {
        metas.add("meta." + key);
        System.setProperty("meta." + key, value);
    }

    /** Downloads Tech Summit from the list (it opens), then goes back to the list by the drawer. */
    private void installTechSummit() throws Exception {
        openTechSummit();
        run("tap back_eventstore");
    }

    /**
     * colorAA2200 is read as the colour #AA2200, and the alternate flag shows the alternate splash
     * and hides the normal one.
     */
    @Test
    public void launchShowsTheSplashInTheConfiguredColourThenTheAppList() throws Exception {
        meta("APP_SPLASH_BACKGROUND", "colorAA2200");
        meta("APP_SPLASH_ALTERNATE", "true");
        // boot() stops on the splash, where start() would go on; wait 10 lets it move on to the
        // list.
        device = new Device().boot();
        assertEquals("SplashAppActivity", activity());
        View background = device.activity().findViewById(R.id.background);
        assertEquals(Color.parseColor("#AA2200"), ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(View.VISIBLE, device.activity().findViewById(R.id.alternateSplash).getVisibility());
        assertEquals(View.GONE, device.activity().findViewById(R.id.splash).getVisibility());
        run("wait 10");
        assertEquals("AppListActivity", activity());
    }

    @Test
    public void singleAppBuildDownloadsBehindAProgressDialogAndNextStartNeedsNoDownload() throws Exception {
        meta("LOAD_APP_NAME", "techsummit");
        device = new Device().start();
        assertEquals("HomeActivity", activity());
        boolean progress = false;
        // Any ProgressDialog among all dialogs shown counts, because of the OR.
        for (Dialog d : ShadowDialog.getShownDialogs()) progress |= d instanceof ProgressDialog;
        assertTrue(progress);
        // An offline restart still opens home, so the download was stored and is not repeated.
        run("offline", "restart");
        assertEquals("HomeActivity", activity());
        assertTrue(device.screen().contains("Tech Summit"));
    }

    @Test
    public void privateContainerShowsTheCodeScreenUntilAnAppIsDownloadedThenListsItVertically() throws Exception {
        meta("IS_CONTAINER_PRIVATE", "true");
        meta("APP_CONTAINER_ID", "partners");
        device = new Device().start();
        // A private container opens on the code screen, and after a download the list shows the
        // app with Open and Delete buttons.
        assertEquals("MainActivity", activity());
        run("type app_code PARTNER24", "tap button", "tap download");
        assertEquals("AppPasswordActivity", activity());
        run("back");
        assertEquals("AppListActivity", activity());
        String screen = device.screen();
        assertTrue(screen, screen.contains("Partner Day") && screen.contains("button: Open") && screen.contains("button: Delete"));
        // Offline the stored list shows as it is (no alert: my apps are not empty).
        run("offline", "restart");
        assertEquals("AppListActivity", activity());
        screen = device.screen();
        assertTrue(screen, screen.contains("Partner Day") && !screen.contains("dialog:"));
    }

    @Test
    public void searchIgnoresAccentsAndEmptyTextFindsNothing() throws Exception {
        device = new Device().start();
        // A query without accents finds Médical Congress and not Tech Summit.
        run("tap searchButton", "type searchTextEditView societe");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Médical Congress") && !screen.contains("Tech Summit"));
        Cursor shown = ((CursorAdapter) ((ListView) device.activity().findViewById(R.id.resultsList)).getAdapter()).getCursor();
        run("type searchTextEditView");
        // Empty text lists nothing.
        assertFalse(device.screen().contains("Congress"));
        assertTrue(shown.isClosed());
        // The accented query also finds the app, and its first result opens the detail.
        run("type searchTextEditView Médical", "item resultsList 0");
        assertEquals("AppDetailActivity", activity());
        assertTrue(device.screen().contains("The yearly congress"));
    }

    @Test
    public void detailDownloadsAndOpensTheAppThenOffersOpen() throws Exception {
        device = new Device().start();
        // The first current app is Tech Summit; a download while offline is alerted.
        run("item current_apps 0", "offline", "tap download");
        assertTrue(device.screen().contains("No internet connection"));
        run("dialog ok", "online", "tap download");
        assertEquals("HomeActivity", activity());
        run("tap back_eventstore");
        // The server records the downloaded app for this device id.
        assertEquals(List.of("1"), device.server().deviceApps(Device.ANDROID_ID));
        run("tap searchButton", "type searchTextEditView tech", "item resultsList 0");
        String screen = device.screen();
        // The detail of an installed app offers Open instead of Download.
        assertTrue(screen, screen.contains("button: Open") && !screen.contains("button: Download"));
    }

    @Test
    public void detailDownloadTheServerRefusesIsAlertedAndOpensNothing() throws Exception {
        device = new Device().start();
        // Tech Summit's event goes back to a preview (version 0), which the server syncs only with its code.
        device.server().store().app("techsummit").getAsJsonArray("events").get(0).getAsJsonObject().addProperty("version", 0);
        String screen = screenAfter("item current_apps 0", "tap download");
        assertTrue(screen, screen.startsWith("activity: AppDetailActivity") && screen.contains("The event could not be downloaded"));
        // After the refusal the updating flag is false again, so a later download is not blocked
        // by it.
        assertFalse(ValrerenContext.getIsUpdating());
    }

    @Test
    public void aFailedCallForTheListKeepsTheStoredApps() throws Exception {
        device = new Device().start();
        // Removing main from the stub store makes the list call on restart fail; the stored Tech
        // Summit still shows.
        ReflectionHelpers.<Map<String, ?>>getField(device.server().store(), "containers").remove("main");
        assertTrue(screenAfter("restart").contains("Tech Summit"));
    }

    @Test
    public void appCodeOpensThatAppsDetailAndAWrongCodeIsRefused() throws Exception {
        device = new Device().start();
        run("tap codeButton", "tap button");
        String screen = device.screen();
        // Tapping with no code does nothing visible: no toast, no dialog, still the code screen.
        assertTrue(screen, screen.startsWith("activity: MainActivity") && !screen.contains("toast:") && !screen.contains("dialog:"));
        run("type app_code WRONG1", "tap button");
        assertTrue(device.screen().contains("toast: Incorrect code"));
        // A valid code is still refused offline with the connection alert, then accepted once
        // online.
        run("offline", "type app_code MED2025", "tap button");
        assertTrue(device.screen().contains("No internet connection"));
        run("dialog ok", "online", "tap button");
        assertEquals("AppDetailActivity", activity());
        assertTrue(device.screen().contains("Médical Congress"));
    }

    @Test
    public void uninstallAsksFirstThenRemovesConfigsDatabaseAndImages() throws Exception {
        installTechSummit();
        // A section is opened first, and the images folder ts1 must then be non-empty for the
        // deletion check to mean anything.
        run("item my_apps 0", "item sections 0", "back", "tap back_eventstore");
        File images = new File(ValrerenContext.getInstance().getImagesDir(), "ts1");
        assertTrue(images.list().length > 0);
        // Cancel keeps the app under My apps.
        run("tap deleteButton", "dialog cancel");
        assertTrue(device.screen().contains("My apps"));
        run("tap deleteButton", "dialog ok");
        String screen = device.screen();
        // After deletion the My apps header is gone and Tech Summit is listed again as available.
        assertTrue(screen, !screen.contains("My apps") && screen.contains("Tech Summit"));
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(app.getDatabasePath("techsummit_app.db").exists());
        assertFalse(app.getSharedPreferences("private_config_techsummit", Context.MODE_PRIVATE).contains("config"));
        assertFalse(app.getSharedPreferences("public_config_techsummit", Context.MODE_PRIVATE).contains("config"));
        // Deletion removes the database, the config key of both preference files and every image
        // file.
        assertEquals(0, images.list().length);
    }

    @Test
    public void installedAppOpensOnlineAndOfflineFromItsStoredConfigs() throws Exception {
        installTechSummit();
        run("item my_apps 0");
        assertEquals("HomeActivity", activity());
        run("tap back_eventstore", "offline", "item my_apps 0");
        assertEquals("HomeActivity", activity());
    }

    @Test
    public void offlineOpenWithNoStoredConfigsAlertsThenReturnsToTheList() throws Exception {
        installTechSummit();
        // Clearing the public config leaves nothing to open from offline.
        RuntimeEnvironment.getApplication().getSharedPreferences("public_config_techsummit", Context.MODE_PRIVATE).edit().clear().commit();
        run("offline", "item my_apps 0");
        // Opening then lands on the code screen with the connection alert, and ok returns to the
        // list.
        assertEquals("MainActivity", activity());
        assertTrue(device.screen().contains("No internet connection"));
        run("dialog ok");
        assertEquals("AppListActivity", activity());
    }

    @Test
    public void closingAnAppReturnsToTheAppList() throws Exception {
        installTechSummit();
        assertEquals("AppListActivity", activity());
        assertTrue(device.screen().contains("My apps"));
        // A private app opens on its login screen; back there closes it too.
        run("item coming_apps 0", "tap download");
        assertEquals("LoginActivity", activity());
        run("back");
        assertEquals("AppListActivity", activity());
        // Closed from a section screen, the app leaves none of its screens under the list.
        run("item my_apps 1", "item sections 8", "menu home", "tap back_eventstore");
        assertEquals("AppListActivity", activity());
        run("back");
        // Back from the list leaves no activity, so none of the app's screens stayed underneath
        // it.
        assertEquals(null, device.activity());
    }
}
