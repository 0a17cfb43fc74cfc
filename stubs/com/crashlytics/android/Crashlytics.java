// Stand-in for the Crashlytics crash-report kit: it reports nothing; it only keeps Fabric.with(...) working.
package com.crashlytics.android;

public class Crashlytics {
}
