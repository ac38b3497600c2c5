/*
 * Stand-in for the second Crashlytics kit, under the name the app uses; the reporting service is
 * not rebuilt here.
 */
package com.crashlytics.android.a;

import io.fabric.sdk.android.Kit;

public class b extends Kit {
}
