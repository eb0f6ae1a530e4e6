/*
 * Tests the adapter that i's create returns for small class hierarchies. One test reads a subclass
 * object and writes it back; the other expects building the adapter to fail when a subclass field
 * reuses a superclass field's JSON name.
 */
package com.google.a.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import org.junit.Test;

public class ReflectiveAdapterTest {
    static class Base {
        String id;
    }

    static class Item extends Base {
        @SerializedName(value = "name", alternate = {"title"})
        String name;
        int count = 7;
        transient String note = "kept";
    }

    static class Clash extends Base {
        @SerializedName("id")
        String other;
    }

    private static <T> TypeAdapter<T> adapter(Class<T> type) {
        // The expectations below (plain field names in the output, and the transient field left
        // out) rest on passing Field::getName and Excluder.DEFAULT here.
        i factory = new i(new ConstructorConstructor(Collections.emptyMap(), true, Collections.emptyList()), java.lang.reflect.Field::getName, Excluder.DEFAULT);
        return factory.create(new Gson(), TypeToken.get(type));
    }

    @Test
    public void readsFieldByFieldAndWritesInFieldOrder() throws Exception {
        TypeAdapter<Item> items = adapter(Item.class);
        // title is the alternate name for name. extra has no field and must be skipped whole,
        // nested values included. note is transient and must stay unset.
        Item item = items.read(new JsonReader(new StringReader("{\"title\":\"Ejen Ali\",\"count\":null,\"extra\":[1,{\"a\":2}],\"id\":\"B1\",\"note\":\"x\"}")));
        assertEquals("Ejen Ali", item.name);
        // A null for the primitive count keeps the initializer's 7.
        assertEquals(7, item.count);
        assertEquals("B1", item.id);
        assertEquals("kept", item.note);

        StringWriter out = new StringWriter();
        items.write(new JsonWriter(out), item);
        // Writing uses the primary name, puts the subclass's fields before Base's id, and omits
        // note.
        assertEquals("{\"name\":\"Ejen Ali\",\"count\":7,\"id\":\"B1\"}", out.toString());
    }

    @Test
    public void refusesOneJsonNameDeclaredTwice() {
        try {
            adapter(Clash.class);
            fail();
        } catch (IllegalArgumentException e) {
            // Only the end of the message is checked, so the text before it may vary.
            assertTrue(e.getMessage(), e.getMessage().endsWith("declares multiple JSON fields named id"));
        }
    }
}
