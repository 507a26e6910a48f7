package com.gun0912.tedpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TedPermission 2.x's TedPermissionActivity (not served by any registry here); written from this app's
 * calls. It shows the rationale as a toast, sends the user to the overlay settings when SYSTEM_ALERT_WINDOW is
 * missing, requests the other missing permissions, then answers the listener from what is held and finishes
 * (the denied message is shown as a toast on denial).
 */
public class TedPermissionActivity extends Activity {
    static final String EXTRA_REQUEST_ID = "TedRequestId";
    static final String EXTRA_PERMISSIONS = "TedPermissions";
    static final String EXTRA_RATIONALE = "TedRationale";
    static final String EXTRA_DENIED = "TedDenied";

    private static final int REQUEST_OVERLAY = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    // A listener is not Parcelable, so the Intent carries only its id.
    private static final Map<Integer, PermissionListener> listeners = new HashMap<>();
    private static int lastRequestId;

    private String[] permissions;

    static synchronized int register(PermissionListener listener) {
        listeners.put(++lastRequestId, listener);
        return lastRequestId;
    }

    private static synchronized PermissionListener unregister(int requestId) {
        return listeners.remove(requestId);
    }

    /** The given permissions that are not held; SYSTEM_ALERT_WINDOW is held when the app may draw overlays. */
    static ArrayList<String> missing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean held = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? Settings.canDrawOverlays(context)
                    : ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!held) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (savedInstanceState != null) {
            return;
        }
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (rationale != null) {
            // TedPermission shows the rationale in a dialog before asking; here nothing waits for
            // the toast.
            Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        }
        if (missing(this, permissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
        } else {
            requestMissing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY) {
            requestMissing();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            answer();
        }
    }

    private void requestMissing() {
        ArrayList<String> missing = missing(this, permissions);
        missing.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (missing.isEmpty()) {
            answer();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    private void answer() {
        ArrayList<String> denied = missing(this, permissions);
        PermissionListener listener = unregister(getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
        finish();
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED);
            if (deniedMessage != null) {
                // TedPermission shows this in a dialog with a settings button; here a toast only.
                Toast.makeText(this, deniedMessage, Toast.LENGTH_LONG).show();
            }
            listener.onPermissionDenied(denied);
        }
    }
}
