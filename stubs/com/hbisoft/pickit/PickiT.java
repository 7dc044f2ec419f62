// Replacement for the library imported as com.hbisoft.pickit, which no registry serves here: it
// turns a picked Uri into a file path that the app can open. A file:// Uri, and a content:// Uri
// whose provider names a readable file (MediaStore's _data), is that path and completes at once.
// Any other content:// Uri reports PickiTonUriReturned and PickiTonStartListener, is
// copied on a worker thread into a temporary file in the app's cache (progress in percent), and
// completes with that file's path. The copy's progress and completion arrive on the main thread,
// the other callbacks on the caller's; deleteTemporaryFile removes the copies.
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickiT {
    private static final String TEMP_FOLDER = "PickiT";

    private final Context context;
    private final PickiTCallbacks callbacks;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PickiT(Context context, PickiTCallbacks callbacks, Activity activity) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * sdk is not read here, so the Uri's scheme alone picks the way; PickiT uses the API level to
     * choose how it resolves the path.
     */
    public void getPath(Uri uri, int sdk) {
        if (uri == null) {
            callbacks.PickiTonCompleteListener(null, false, false, false, "No file was picked");
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            callbacks.PickiTonCompleteListener(uri.getPath(), false, false, true, "");
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            long size = -1;
            String name = uri.getLastPathSegment();
            String data = null;
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameColumn >= 0 && cursor.getString(nameColumn) != null) {
                        name = cursor.getString(nameColumn);
                    }
                    if (sizeColumn >= 0 && !cursor.isNull(sizeColumn)) {
                        size = cursor.getLong(sizeColumn);
                    }
                    int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataColumn >= 0) {
                        data = cursor.getString(dataColumn);
                    }
                }
            } catch (RuntimeException e) {
                // The provider has no columns to tell; the Uri's last segment names the copy.
            }
            if (data != null && new File(data).canRead()) {
                callbacks.PickiTonCompleteListener(data, false, false, true, "");
                return;
            }
            callbacks.PickiTonUriReturned();
            callbacks.PickiTonStartListener();
            File folder = new File(context.getCacheDir(), TEMP_FOLDER);
            folder.mkdirs();
            File copy = new File(folder, name == null ? "picked" : new File(name).getName());
            long total = size;
            new Thread(() -> copy(uri, copy, total), "PickiT").start();
        } else {
            callbacks.PickiTonCompleteListener(null, false, true, false, "Unsupported Uri: " + uri);
        }
    }

    private void copy(Uri uri, File copy, long size) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new java.io.FileNotFoundException("No stream for " + uri);
            }
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int lastPercent = -1;
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                done += n;
                int percent = size > 0 ? (int) Math.min(100, done * 100 / size) : -1;
                if (percent > lastPercent) {
                    lastPercent = percent;
                    main.post(() -> callbacks.PickiTonProgressUpdate(percent));
                }
            }
            if (lastPercent < 100) {
                main.post(() -> callbacks.PickiTonProgressUpdate(100));
            }
            main.post(() -> callbacks.PickiTonCompleteListener(copy.getPath(), false, true, true, ""));
        } catch (Exception e) {
            copy.delete();
            main.post(() -> callbacks.PickiTonCompleteListener(null, false, true, false, e.toString()));
        }
    }

    /** Removes the copies made from content Uris. */
    public void deleteTemporaryFile(Context context) {
        File[] copies = new File(context.getCacheDir(), TEMP_FOLDER).listFiles();
        if (copies != null) {
            for (File copy : copies) {
                copy.delete();
            }
        }
    }
}
