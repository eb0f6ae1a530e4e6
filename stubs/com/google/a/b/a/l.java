/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.b.a;

import com.google.a.w;
import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/** TypeAdapterRuntimeTypeWrapper: writes a value with the adapter of its runtime class where that is more specific than the declared type. */
final class l<T> {
    private final com.google.a.f context;
    private final w<T> delegate;
    private final Type type;

    l(com.google.a.f context, w<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    void a(com.google.a.d.c out, T value) throws IOException {
        w<T> chosen = delegate;
        if (value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class) && value.getClass() != type) {
            chosen = (w<T>) context.a(com.google.a.c.a_2.a(value.getClass()));
        }
        chosen.a(out, value);
    }
}
