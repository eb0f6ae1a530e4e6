/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.b;

import java.lang.reflect.Type;

/** $Gson$Types: resolves a type against the type that declares it. */
public final class b {
    public static Type a(Type context, Class<?> contextRawType, Type toResolve) {
        return com.google.gson.internal.$Gson$Types.resolve(context, contextRawType, toResolve);
    }
}
