/*
 * Starts the app on a stub device and checks the first screen is the app list filled from the
 * container, online and offline.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valreren.stubs.device.Device;

import org.junit.Test;

/** The application starts; the launcher splash leads to the app list, filled from the container. */
public class ContainerLaunchTest extends DeviceTest {

    @Test
    public void launcherOpensTheAppListFilledFromTheContainer() throws Exception {
        // start() runs through the launcher splash to the app list.
        device = new Device().start();
        assertEquals("AppListActivity", device.activity().getClass().getSimpleName());
        String screen = device.screen();
        assertTrue(screen, screen.contains("Tech Summit") && screen.contains("Music Festival"));
    }

    @Test
    public void offlineWithNothingStoredAlertsWithRetry() throws Exception {
        // Offline with nothing stored, the list screen shows an alert offering retry.
        device = new Device().offline().start();
        assertEquals("AppListActivity", device.activity().getClass().getSimpleName());
        String screen = device.screen();
        assertTrue(screen, screen.contains("dialog:") && screen.contains("button: retry"));
        // After going online, retry loads the list the alert was blocking.
        device.run("online");
        device.run("dialog retry");
        assertTrue(device.screen().contains("Tech Summit"));
    }
}
