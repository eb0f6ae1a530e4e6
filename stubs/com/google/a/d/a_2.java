/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.d;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import java.io.IOException;
import java.io.Reader;

/** JsonReader: in this build its methods throw no checked exception. */
public final class a_2 {
    public final JsonReader in;

    public a_2(Reader reader) {
        this.in = new JsonReader(reader);
    }

    public static RuntimeException unchecked(IOException e) {
        return e instanceof MalformedJsonException ? new com.google.a.t(e) : new JsonIOException(e);
    }

    public b f() {
        try {
            return b.valueOf(in.peek().name());
        } catch (IOException e) {
            throw unchecked(e);
        }
    }

    public void j() {
        try {
            in.nextNull();
        } catch (IOException e) {
            throw unchecked(e);
        }
    }

    public void c() {
        try {
            in.beginObject();
        } catch (IOException e) {
            throw unchecked(e);
        }
    }

    public boolean e() {
        try {
            return in.hasNext();
        } catch (IOException e) {
            throw unchecked(e);
        }
    }

    public String g() {
        try {
            return in.nextName();
        } catch (IOException e) {
            throw unchecked(e);
        }
    }

    public void n() {
        try {
            in.skipValue();
        } catch (IOException e) {
            throw unchecked(e);
        }
    }

    public void d() {
        try {
            in.endObject();
        } catch (IOException e) {
            throw unchecked(e);
        }
    }
}
