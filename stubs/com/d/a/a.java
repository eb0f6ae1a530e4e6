// Stand-in for the Crashlytics kit (obfuscated as com.d.a.a) that the app hands to Fabric.
package com.d.a;

public class a {
}
