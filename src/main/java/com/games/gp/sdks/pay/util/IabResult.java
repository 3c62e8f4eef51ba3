package com.games.gp.sdks.pay.util;

/**
 * The outcome of a billing call: a store response code (0 is success) or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return mMessage;
    }
}
