// Stand-in for AndroidAsync's FutureCallback: told once when a request ends, with the exception or
// the result.
package com.koushikdutta.async.future;

public interface FutureCallback<T> {
    void onCompleted(Exception e, T result);
}
