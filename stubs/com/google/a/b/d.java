/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.b;

import com.google.gson.internal.Excluder;
import java.lang.reflect.Field;

/** Excluder: Gson's default rules (transient and static fields, anonymous and local classes). */
public final class d {
    private final Excluder real = Excluder.DEFAULT;

    public boolean a(Class<?> clazz, boolean serialize) {
        return real.excludeClass(clazz, serialize);
    }

    public boolean a(Field field, boolean serialize) {
        return real.excludeField(field, serialize);
    }
}
