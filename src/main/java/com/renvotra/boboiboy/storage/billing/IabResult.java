/*
 * Immutable value handed to every billing listener; success means exactly response 0.
 */
package com.renvotra.boboiboy.storage.billing;

/**
 * The outcome of a billing operation: the response code of the billing service (or of the
 * helper, for its own negative codes) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The code is appended once here, so "Setup successful." with 0 reads "Setup successful.
        // (response: 0)".
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
