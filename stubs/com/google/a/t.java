/* Stand-in for a class of the renamed, shrunk Gson build that com.google.a.b.a.i is written against; it hands on to real Gson (com.google.gson). */
package com.google.a;

/** JsonSyntaxException: unchecked, a JsonParseException as in real Gson. */
public class t extends com.google.gson.JsonParseException {
    public t(Throwable cause) {
        super(cause);
    }
}
