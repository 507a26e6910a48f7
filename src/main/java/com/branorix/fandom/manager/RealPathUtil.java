/*
 * Turns a Uri into a readable filesystem path. A file Uri gives its own path. A content Uri is
 * resolved through DocumentsContract or the MediaStore DATA column. When no path is found, or the
 * path can't be read, the content is copied into the cache dir. Other schemes, and copies that
 * fail, yield null.
 */
package com.branorix.fandom.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A readable file path for a file:// or content:// Uri, or null.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = null;
        // For a document Uri, an external-storage id like "primary:DCIM/a.jpg" splits into
        // {"primary", "DCIM/a.jpg"} and maps under the external storage root. A media id like
        // "image:42" looks up _ID 42 in the external Files table.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + File.separator + split[1];
            } else if (split.length == 2 && "com.android.providers.media.documents".equals(uri.getAuthority())) {
                path = queryString(context, MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        } else {
            // A plain content Uri is asked for its DATA column directly; if the provider has no
            // such column, the index is -1 and the result is null.
            path = queryString(context, uri, MediaStore.MediaColumns.DATA, null, null);
        }
        // An id from another authority, a split without exactly two parts, or a path that can't be
        // read all fall through to the copy.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryString(Context context, Uri uri, String column, String selection, String[] args) {
        // try-with-resources closes the cursor. query may return null, which the check below
        // handles.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            UtilManager.ELog("RealPathUtil", "query " + uri + ": " + e);
        }
        return null;
    }

    /**
     * Copies the Uri's content into the cache dir under its display name and returns that path.
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // getName drops any directory part, so a name like "../x.jpg" still lands directly in the
        // cache dir. An earlier copy with the same name is overwritten.
        File file = new File(context.getCacheDir(), new File(name == null ? "upload" : name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // Copies in 8192-byte chunks until read returns -1.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            UtilManager.ELog("RealPathUtil", "copy " + uri + ": " + e);
            return null;
        }
    }
}
