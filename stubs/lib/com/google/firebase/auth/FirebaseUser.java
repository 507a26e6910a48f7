package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth's FirebaseUser (not served by any registry here); written from this app's calls.
 * Email and photo are known only when the Google ID token carried them; otherwise they are null.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String uid, String email, Uri photoUrl) {
        this.uid = uid;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** A new token on every call: the uid, a dot and a random part. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Ignores forceRefresh; Firebase reuses its cached token unless forced.
        return Tasks.forResult(new GetTokenResult(uid + "." + UUID.randomUUID()));
    }
}
