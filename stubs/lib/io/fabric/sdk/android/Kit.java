// Stand-in for io.fabric.sdk.android.Kit (legacy Fabric SDK, no longer served): a feature that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
