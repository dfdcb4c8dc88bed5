/*
 * Stand-in for the Facebook Android SDK (a sign-in and social-network service that can't be
 * had here): an error that the service answered with.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    private final String mErrorType;

    public FacebookError(String message, String type) {
        super(message);
        mErrorType = type;
    }

    public String getErrorType() {
        return mErrorType;
    }
}
