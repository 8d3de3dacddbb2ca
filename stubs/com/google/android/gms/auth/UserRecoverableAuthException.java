/*
 * Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth-base is not
 * served here): a failed token request that an activity started from getIntent() can resolve.
 * The stand-in GoogleAuthUtil never throws it; google-api-client-android refers to it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
