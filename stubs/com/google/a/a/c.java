/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** SerializedName: a the name, b the alternate names accepted on reading. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c {
    String a();

    String[] b() default {};
}
