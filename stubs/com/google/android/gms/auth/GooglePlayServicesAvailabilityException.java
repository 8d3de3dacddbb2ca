/*
 * Stand-in for Google Play services' GooglePlayServicesAvailabilityException
 * (play-services-auth-base is not served here): Play services missing or out of date, with its
 * ConnectionResult status code. The stand-in GoogleAuthUtil never throws it;
 * google-api-client-android refers to it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
