/*
 * Stand-in for the Facebook Android SDK (a sign-in and social-network service that can't be
 * had here): a dialog that could not be shown.
 */
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
