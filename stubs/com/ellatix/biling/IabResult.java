/*
 * Stand-in for the app's Google Play in-app billing helper (package com.ellatix.biling): the
 * outcome of a billing call made on the stand-in IabHelper, which answers unpaid.
 */
package com.ellatix.biling;

/** A billing response code with its message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
