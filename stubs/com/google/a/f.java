/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;

/** Gson: hands each type's adapter lookup on to a real Gson. */
public final class f {
    private final Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    public <T> w<T> a(com.google.a.c.a_2<T> type) {
        final TypeAdapter<T> real = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(type.b()));
        return new w<T>() {
            @Override
            public T b(com.google.a.d.a_2 in) {
                try {
                    return real.read(in.in);
                } catch (IOException e) {
                    throw com.google.a.d.a_2.unchecked(e);
                }
            }

            @Override
            public void a(com.google.a.d.c out, T value) throws IOException {
                real.write(out.out, value);
            }
        };
    }
}
