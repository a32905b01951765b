// Stand-in for Fabric (io.fabric.sdk.android), the crash-report service's entry point: with() marks
// Fabric as initialised; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
