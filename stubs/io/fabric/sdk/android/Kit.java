// Stand-in for Fabric (io.fabric.sdk.android): the type of the kits Fabric.with starts (Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
