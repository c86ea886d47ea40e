// Stand-in for com.crashlytics.android.Crashlytics (legacy Fabric SDK, no longer served): the
// crash-reporting kit handed to Fabric.with; it records nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
