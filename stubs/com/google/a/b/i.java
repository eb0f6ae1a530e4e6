/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.b;

import java.lang.reflect.Type;

/** Primitives. */
public final class i {
    public static boolean a(Type type) {
        return com.google.gson.internal.Primitives.isPrimitive(type);
    }
}
