/*
 * Stand-in for Fabric's start-up call; the reporting service is not rebuilt here, so it accepts
 * the kits that the app hands it and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
