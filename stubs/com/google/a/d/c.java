/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.d;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.io.Writer;

/** JsonWriter. */
public final class c {
    public final JsonWriter out;

    public c(Writer writer) {
        this.out = new JsonWriter(writer);
    }

    public c f() throws IOException {
        out.nullValue();
        return this;
    }

    public c d() throws IOException {
        out.beginObject();
        return this;
    }

    public c a(String name) throws IOException {
        out.name(name);
        return this;
    }

    public c e() throws IOException {
        out.endObject();
        return this;
    }
}
