/* Stand-in for Gson's TypeAdapterRuntimeTypeWrapper, which real Gson keeps to its own package; com.google.a.b.a.i calls it. */
package com.google.a.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/** Writes a value with the adapter of its runtime class where that is more specific than the declared type. */
final class TypeAdapterRuntimeTypeWrapper<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson context, TypeAdapter<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = delegate;
        if (value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class) && value.getClass() != type) {
            // Unlike Gson, the stub always takes the runtime adapter, even a reflective one over a
            // custom declared adapter.
            chosen = (TypeAdapter<T>) context.getAdapter(TypeToken.get(value.getClass()));
        }
        chosen.write(out, value);
    }
}
