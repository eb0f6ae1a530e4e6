/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.b;

/** ObjectConstructor. */
public interface h<T> {
    T a();
}
