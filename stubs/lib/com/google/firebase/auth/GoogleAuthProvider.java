package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GoogleAuthProvider (not served by any registry here); written from this app's calls.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Ignores accessToken, which Firebase also accepts alone.
        return new AuthCredential(idToken);
    }
}
