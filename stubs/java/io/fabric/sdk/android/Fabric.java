// Stands in for the Fabric SDK (io.fabric.sdk.android:fabric), which no registry serves: the kits
// handed to it (the Crashlytics stand-in) need no start, since they only log on this device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
