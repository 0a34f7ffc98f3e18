/* Stand-in for the WindMill ad SDK's error (see WindMillAd). */
package com.windmill.sdk;

public class WindMillError {
    public static final int NO_FILL = 204;
    public static final int PLAY_ERROR = 500;
    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{errorCode=" + errorCode + ", message='" + message + "'}";
    }
}
