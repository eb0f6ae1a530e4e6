/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.b.a;

import com.google.a.w;
import com.google.a.x;

/** JsonAdapterAnnotationTypeAdapterFactory: the adapter a field's annotation b names. */
final class d {
    static w<?> a(com.google.a.b.c constructorConstructor, com.google.a.f gson, com.google.a.c.a_2<?> fieldType, com.google.a.a.b annotation) {
        Object instance = constructorConstructor.a(com.google.a.c.a_2.a(annotation.a())).a();
        if (instance instanceof w) {
            return (w<?>) instance;
        }
        if (instance instanceof x) {
            return ((x) instance).a(gson, fieldType);
        }
        throw new IllegalArgumentException("@JsonAdapter value must be a TypeAdapter or a TypeAdapterFactory: " + annotation.a());
    }
}
