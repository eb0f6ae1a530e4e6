package com.google.a.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.a.w;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Test;

public class ReflectiveAdapterTest {
    static class Base {
        String id;
    }

    static class Item extends Base {
        @com.google.a.a.c(a = "name", b = {"title"})
        String name;
        int count = 7;
        transient String note = "kept";
    }

    static class Clash extends Base {
        @com.google.a.a.c(a = "id")
        String other;
    }

    private static <T> w<T> adapter(Class<T> type) {
        i factory = new i(new com.google.a.b.c(), java.lang.reflect.Field::getName, new com.google.a.b.d());
        @SuppressWarnings("unchecked")
        com.google.a.c.a_2<T> token = (com.google.a.c.a_2<T>) com.google.a.c.a_2.a(type);
        return factory.a(new com.google.a.f(), token);
    }

    @Test
    public void readsFieldByFieldAndWritesInFieldOrder() throws Exception {
        w<Item> items = adapter(Item.class);
        Item item = items.b(new com.google.a.d.a_2(new StringReader("{\"title\":\"Ejen Ali\",\"count\":null,\"extra\":[1,{\"a\":2}],\"id\":\"B1\",\"note\":\"x\"}")));
        assertEquals("Ejen Ali", item.name);
        assertEquals(7, item.count);
        assertEquals("B1", item.id);
        assertEquals("kept", item.note);

        StringWriter out = new StringWriter();
        items.a(new com.google.a.d.c(out), item);
        assertEquals("{\"name\":\"Ejen Ali\",\"count\":7,\"id\":\"B1\"}", out.toString());
    }

    @Test
    public void refusesOneJsonNameDeclaredTwice() {
        try {
            adapter(Clash.class);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("declares multiple JSON fields named id"));
        }
    }
}
