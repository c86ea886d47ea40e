package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valreren.stubs.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The application starts; the launcher splash leads to the app list, filled from the container. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContainerLaunchTest {

    private Device device;

    @After
    public void tearDown() {
        if (device != null) device.shutdown();
    }

    @Test
    public void launcherOpensTheAppListFilledFromTheContainer() throws Exception {
        device = new Device().start();
        assertEquals("AppListActivity", device.activity().getClass().getSimpleName());
        String screen = device.screen();
        assertTrue(screen, screen.contains("Tech Summit") && screen.contains("Music Festival"));
    }

    @Test
    public void offlineWithNothingStoredAlertsWithRetry() throws Exception {
        device = new Device().offline().start();
        assertEquals("AppListActivity", device.activity().getClass().getSimpleName());
        String screen = device.screen();
        assertTrue(screen, screen.contains("dialog:") && screen.contains("button: retry"));
        device.run("online");
        device.run("dialog retry");
        assertTrue(device.screen().contains("Tech Summit"));
    }
}
