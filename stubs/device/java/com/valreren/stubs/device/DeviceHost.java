/*
 * Device host (stubs/run): runs the app on the device stand-in and carries out the commands of a
 * file (system property device.commands) or of stdin, one a line; see README.
 */
package com.valreren.stubs.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceMedia.class)
public class DeviceHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(DeviceHost.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device device = Boolean.getBoolean("device.splash") ? new Device().boot() : new Device().start();
        String file = System.getProperty("device.commands");
        try (BufferedReader in = new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    device.run(line);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
        } finally {
            device.shutdown();
        }
    }
}
