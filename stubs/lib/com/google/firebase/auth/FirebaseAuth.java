package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for Firebase Auth's FirebaseAuth (not served by any registry here); written from this app's calls.
 * Signing in keeps the user in memory. The uid is a hash of the Google ID token's "sub" claim when the token is a
 * JWT (so it is stable per Google account), else of the whole token; "email" and "picture" claims fill the user.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String idToken = credential.idToken;
        // Any non-empty token signs in, with no network call; Firebase rejects a token its server
        // cannot verify.
        if (idToken == null || idToken.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no Google ID token"));
        }
        try {
            JSONObject claims = claims(idToken);
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(claims.optString("sub", idToken).getBytes(StandardCharsets.UTF_8));
            String uid = String.format("%064x", new BigInteger(1, digest)).substring(0, 28);
            String picture = claims.optString("picture", null);
            currentUser = new FirebaseUser(uid, claims.optString("email", null), picture == null ? null : Uri.parse(picture));
            return Tasks.forResult(new AuthResult());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static JSONObject claims(String idToken) {
        String[] parts = idToken.split("\\.");
        try {
            if (parts.length == 3) {
                byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                return new JSONObject(new String(payload, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // not a JWT: the whole token identifies the user
        }
        return new JSONObject();
    }
}
