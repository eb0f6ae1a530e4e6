/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a;

/** TypeAdapterFactory. */
public interface x {
    <T> w<T> a(f gson, com.google.a.c.a_2<T> type);
}
