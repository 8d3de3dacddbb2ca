/*
 * Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base: a sign-in service
 * that is not served here). GoogleAccountCredential of google-api-client-android asks it for an
 * OAuth token before every Drive and Classroom request. No Google sign-in is behind it, so no
 * token is ever given: getToken fails as Play services does for an account it cannot sign in.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No Google sign-in service for " + accountName);
    }

    /**
     * Empty body: Play services removes the token from its cache, this stub drops nothing.
     */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
