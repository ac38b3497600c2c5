/*
 * Stand-in for Fabric's Kit, the base of the crash-reporting kits; the reporting service is not
 * rebuilt here.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
