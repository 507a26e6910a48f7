package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission 2.x's TedPermission (not served by any registry here); written from this app's calls.
 * check() calls onPermissionGranted() at once when every permission is held; otherwise TedPermissionActivity asks
 * for the missing ones and answers the listener later.
 */
public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String rationaleMessage;
    private String deniedMessage;
    private String[] permissions;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = TedPermissionActivity.missing(context, permissions);
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        int requestId = TedPermissionActivity.register(listener);
        // Unlike TedPermission, no FLAG_ACTIVITY_NEW_TASK is added, so a context other than an
        // Activity may fail here.
        context.startActivity(new Intent(context, TedPermissionActivity.class)
                .putExtra(TedPermissionActivity.EXTRA_REQUEST_ID, requestId)
                .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(TedPermissionActivity.EXTRA_RATIONALE, rationaleMessage)
                .putExtra(TedPermissionActivity.EXTRA_DENIED, deniedMessage));
    }
}
