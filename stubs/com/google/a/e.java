/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a;

import java.lang.reflect.Field;

/** FieldNamingStrategy: the JSON name of a field. */
public interface e {
    String a(Field f);
}
