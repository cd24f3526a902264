// Stand-in for the Crashlytics kit of the Fabric SDK, which no registry serves any more.
// Only what the app uses (the constructor, passed to Fabric.with); it does nothing.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}
