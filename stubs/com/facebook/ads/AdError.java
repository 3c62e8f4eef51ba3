/*
 * Stand-in for Facebook Audience Network's AdError: the code and message a failed load reports.
 * The stand-in reports NO_PLACEMENT when an ad is loaded without a placement id.
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");
    static final AdError NO_PLACEMENT = new AdError(2001, "Empty placement id");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
