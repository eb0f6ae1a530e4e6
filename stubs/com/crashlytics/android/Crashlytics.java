// Stand-in for the Crashlytics kit that the app hands to Fabric.
package com.crashlytics.android;

/**
 * The stub is empty, with none of the Crashlytics kit's members.
 */
public class Crashlytics {
}
