/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.c;

import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;

/** TypeToken: a type with its raw class. */
public final class a_2<T> {
    private final TypeToken<?> real;

    private a_2(Type type) {
        this.real = TypeToken.get(type);
    }

    public static a_2<?> a(Type type) {
        return new a_2<>(type);
    }

    @SuppressWarnings("unchecked")
    public Class<? super T> a() {
        return (Class<? super T>) real.getRawType();
    }

    public Type b() {
        return real.getType();
    }
}
