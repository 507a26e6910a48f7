package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential (not served by any registry here); written from this app's calls.
 * It keeps the Google ID token that signInWithCredential signs in with.
 */
public class AuthCredential {
    /**
     * Unlike Firebase's abstract AuthCredential, this is concrete and has no getProvider.
     */
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
