// Stand-in for Fabric (obfuscated as a.a.a.a.c): with(context, kits) keeps the context and the kits
// it was given, in the instance that it hands back and keeps as its singleton; reports nothing
// anywhere.
package a.a.a.a;

import android.content.Context;

public class c {

    public static c singleton;

    public final Context context;
    public final Object[] kits;

    private c(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static c a(Context context, Object... kits) {
        singleton = new c(context, kits);
        return singleton;
    }
}
