/*
 * Shared helpers for the screens. Log calls print only when Definition.DEBUG_MODE is on.
 * getDiffDate and getBeforeTime turn two dates into "n units ago" text. createSecretKey and
 * makeMD5 produce the random key and hash that requests carry. The remaining methods look up the
 * app version, carrier, local IP and storage folders, each returning an empty string where a
 * lookup fails.
 */
package com.branorix.fandom.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.branorix.fandom.R;

import java.io.File;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

/**
 * Logging, time text, request keys and device/file helpers shared by the screens.
 */
public class UtilManager {
    /**
     * MINUTE is 60,000 ms, HOUR is 3,600,000 ms and DAY is 86,400,000 ms; the long literal keeps
     * the products from overflowing int.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static UtilManager instance;

    public static synchronized UtilManager getInstance() {
        if (instance == null) {
            instance = new UtilManager();
        }
        return instance;
    }

    /**
     * Prints nothing unless DEBUG_MODE is true; the message text is still built by the caller.
     */
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    public static void WLog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.w(tag, msg);
        }
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Milliseconds from one date to the other.
     */
    public static long getDiffDate(Date from, Date to) {
        // Positive when to is later than from, which is the order getBeforeTime expects.
        return to.getTime() - from.getTime();
    }

    /**
     * "just now", "n min ago", "n h ago" or "n days ago" for a difference in milliseconds.
     */
    public static String getBeforeTime(Context context, long diff) {
        // Example: 5,400,000 ms (90 minutes) is not under HOUR but is under DAY, so it gives the
        // hour string with 1, since integer division truncates. Any negative diff falls into the
        // first branch and reads as now.
        if (diff < MINUTE) {
            return context.getString(R.string.before_time_now);
        } else if (diff < HOUR) {
            return context.getString(R.string.before_time_minute, (int) (diff / MINUTE));
        } else if (diff < DAY) {
            return context.getString(R.string.before_time_hour, (int) (diff / HOUR));
        }
        return context.getString(R.string.before_time_day, (int) (diff / DAY));
    }

    /**
     * A fresh random key of 32 letters and digits, safe in file names.
     */
    public String createSecretKey() {
        // A random UUID is 36 characters; removing its four hyphens leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of s.
     */
    public String makeMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the 16 digest bytes as a positive number, and %032x pads
            // leading zeros so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this should not be reached; if it is,
            // it throws unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String getAppVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string instead of null when the package can't be found.
            return "";
        }
    }

    public String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when there is no telephony service.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * The first non-loopback address of this device: IPv4 when type is 1, IPv6 otherwise.
     */
    public String getLocalIpAddress(int type) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The equality picks IPv4 when type is 1, and any non-IPv4 address for any
                    // other value.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == (type == 1)) {
                        String host = address.getHostAddress();
                        // An IPv6 text form can carry a scope suffix, as in fe80::1%wlan0, and
                        // this cuts it off.
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (SocketException e) {
            ELog("UtilManager", "getLocalIpAddress: " + e);
        }
        // Returns an empty string when no address matches or the interfaces can't be listed.
        return "";
    }

    public void makePhotoDir(Context context) {
        // The mkdirs result is ignored; it is also false when the folder already exists.
        getPhotoDir(context).mkdirs();
    }

    /**
     * The public Pictures/<app label> folder that downloaded images are saved in.
     */
    public File getPhotoDir(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_label));
    }

    /**
     * The app-private folder for temporary upload files.
     */
    public String getTmpScopedStorage(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage isn't available, so the internal
        // cache dir is used instead.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
