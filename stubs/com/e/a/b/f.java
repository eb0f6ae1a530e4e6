// Stand-in for AndroidAsync's FutureCallback (obfuscated as com.e.a.b.f): told once when a request
// ends, with the exception or the result.
package com.e.a.b;

public interface f<T> {
    void a(Exception e, T result);
}
