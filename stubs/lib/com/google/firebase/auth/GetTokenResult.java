package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GetTokenResult (not served by any registry here); written from this app's calls.
 */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
