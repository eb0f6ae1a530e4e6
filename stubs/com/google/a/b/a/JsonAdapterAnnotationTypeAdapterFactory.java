/* Stand-in for Gson's JsonAdapterAnnotationTypeAdapterFactory, whose field lookup real Gson keeps to its own package; com.google.a.b.a.i calls it. */
package com.google.a.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

/** The adapter that a field's JsonAdapter annotation names. */
final class JsonAdapterAnnotationTypeAdapterFactory {
    static TypeAdapter<?> getTypeAdapter(ConstructorConstructor constructorConstructor, Gson gson, TypeToken<?> fieldType, JsonAdapter annotation) {
        Object instance = constructorConstructor.get(TypeToken.get(annotation.value())).construct();
        if (instance instanceof TypeAdapter) {
            return (TypeAdapter<?>) instance;
        }
        if (instance instanceof TypeAdapterFactory) {
            return ((TypeAdapterFactory) instance).create(gson, fieldType);
        }
        throw new IllegalArgumentException("@JsonAdapter value must be a TypeAdapter or a TypeAdapterFactory: " + annotation.value());
    }
}
