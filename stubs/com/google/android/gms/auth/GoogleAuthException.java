/*
 * Stand-in for Google Play services' GoogleAuthException (play-services-auth-base is not served
 * here): a token request that failed. See GoogleAuthUtil.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
