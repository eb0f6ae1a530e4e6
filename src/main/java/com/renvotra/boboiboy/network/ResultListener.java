/*
 * Callback pair that delivers either a result or an error, both typed as Object.
 */
package com.renvotra.boboiboy.network;

public interface ResultListener {

    public void onResult(Object result);

    public void onError(Object error);
}
