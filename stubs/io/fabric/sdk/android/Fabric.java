// Stand-in for Fabric: with(context, kits) keeps the context and the kits it was given, in the
// instance that it hands back and keeps as its singleton; reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric singleton;

    public final Context context;
    public final Object[] kits;

    private Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Each call replaces the singleton and starts no kits, where Fabric keeps its first
        // instance.
        singleton = new Fabric(context, kits);
        return singleton;
    }
}
