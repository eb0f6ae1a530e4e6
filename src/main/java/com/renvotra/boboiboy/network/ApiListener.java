/*
 * Callback pair: onData receives a result typed as Object, and onFailure receives a message string
 * and a code string.
 */
package com.renvotra.boboiboy.network;

public interface ApiListener {

    public void onData(Object jsonObject);

    public void onFailure(String errorMsg, String errorCode);

}
