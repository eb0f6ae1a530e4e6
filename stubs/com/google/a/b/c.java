/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.b;

import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import java.util.Collections;

/** ConstructorConstructor: makes new instances of a type. */
public final class c {
    private final ConstructorConstructor real = new ConstructorConstructor(Collections.emptyMap(), true, Collections.<ReflectionAccessFilter>emptyList());

    @SuppressWarnings("unchecked")
    public <T> h<T> a(com.google.a.c.a_2<T> type) {
        ObjectConstructor<T> constructor = real.get((TypeToken<T>) TypeToken.get(type.b()));
        return constructor::construct;
    }
}
