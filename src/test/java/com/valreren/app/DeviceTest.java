package com.valreren.app;

import static org.junit.Assert.assertEquals;

import com.valreren.stubs.device.Device;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the tests: the app on the device stand-in (stubs/device), against the in-process stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class DeviceTest {

    protected Device device;

    @After
    public void shutDownDevice() {
        if (device != null) device.shutdown();
    }

    protected void run(String... commands) throws Exception {
        for (String c : commands) device.run(c);
    }

    /** Carries out the commands, then returns what the user sees. */
    protected String screenAfter(String... commands) throws Exception {
        run(commands);
        return device.screen();
    }

    protected String activity() {
        return device.activity().getClass().getSimpleName();
    }

    /** Boots the device and downloads Tech Summit from the app list, which opens its home. */
    protected void openTechSummit() throws Exception {
        device = new Device().start();
        run("item current_apps 0", "tap download");
        assertEquals("HomeActivity", activity());
    }
}
