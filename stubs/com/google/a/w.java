/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a;

import java.io.IOException;

/** TypeAdapter: b reads (no checked exception in this build), a writes. */
public abstract class w<T> {
    public abstract T b(com.google.a.d.a_2 in);

    public abstract void a(com.google.a.d.c out, T value) throws IOException;
}
