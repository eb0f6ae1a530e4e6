/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** JsonAdapter: names the adapter (a w) or adapter factory (an x) of a field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b {
    Class<?> a();
}
