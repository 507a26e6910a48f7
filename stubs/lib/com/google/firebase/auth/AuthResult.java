package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult (not served by any registry here); written from this app's calls.
 * The app only waits for the sign-in to complete and reads the user from FirebaseAuth, so it carries nothing.
 */
public class AuthResult {
}
