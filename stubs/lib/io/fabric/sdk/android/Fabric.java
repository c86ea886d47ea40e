// Stand-in for io.fabric.sdk.android.Fabric (legacy Fabric SDK, no longer served): crash
// reporting is not available here, so starting the kits only logs that nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", kit.getClass().getSimpleName() + " stand-in started; no reports are sent");
        }
    }
}
