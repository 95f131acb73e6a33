package com.cysavan.android.gpulumera.control;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.b360.android.engine.filter.FilterShader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Saves captures as JPEG tagged with their orientation, one after another off the main thread:
 * into the given folder and file name with its MediaStore row, or into the given content URI
 * when there is no file name. The callbacks and a message 113 (saved) go to the handler's thread.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";
    private static final int MSG_CONSHOT_SAVED = 113;
    private static final int JPEG_QUALITY = 95;
    private static ImageSaver instance;

    public interface CameraCallback {
        void onPictureSaved(Uri uri, Bitmap bitmap);

        void onUriSaved(Uri uri);

        /** A save into a caller's URI (isUri) or a new file (uri) ended; the result goes back to the caller. */
        void onSaveResult(Uri uri, boolean isUri);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Bitmap> cache = Collections.synchronizedList(new ArrayList<Bitmap>());
    private final AtomicInteger pending = new AtomicInteger();
    private volatile Handler handler;
    private Context context;

    /** The saver made earlier, or null. */
    public static synchronized ImageSaver getInstance() {
        return instance;
    }

    public static synchronized ImageSaver getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new ImageSaver();
        }
        instance.context = context.getApplicationContext();
        instance.handler = handler;
        return instance;
    }

    public static String createFileName(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
    }

    public int getPendingCount() {
        return pending.get();
    }

    /** The pictures handed to save; the screen takes each out when it is saved. */
    public List<Bitmap> getCache() {
        return cache;
    }

    /**
     * Writes picture as a JPEG tagged with the camera orientation (degrees); the MediaStore row
     * also holds the location when given. Without a file name, dirOrUri is the URI to write to. returnResult reports
     * through onSaveResult instead of onPictureSaved and onUriSaved. The filter values, HDR flag,
     * thumbnail and original belong to the GL save pass of the preview renderer, which draws
     * nothing here; sound, facing and mirroring are the capture's.
     */
    public void save(final Bitmap picture, final ContentResolver resolver, final String title, final long time,
                     final Location location, final String dirOrUri, final String fileName, final CameraCallback callback,
                     boolean sound, boolean isFront, boolean mirror, boolean frontMode, FilterShader shader,
                     final int orientation, boolean isHdr, Bitmap thumbnail, Bitmap original, final boolean returnResult) {
        pending.incrementAndGet();
        cache.add(picture);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean toUri = fileName == null || fileName.isEmpty();
                Uri uri = null;
                File jpeg = null;
                try {
                    jpeg = File.createTempFile("save", ".jpg", context.getCacheDir());
                    writeJpeg(picture, jpeg, orientation);
                    if (toUri) {
                        uri = Uri.parse(dirOrUri);
                        copy(jpeg, resolver.openOutputStream(uri));
                    } else {
                        uri = publish(resolver, jpeg, new File(dirOrUri), fileName, title, time, orientation, location);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "save failed: " + dirOrUri + "/" + fileName, e);
                    uri = null;
                } finally {
                    if (jpeg != null) {
                        jpeg.delete();
                    }
                }
                final Uri saved = uri;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        pending.decrementAndGet();
                        if (returnResult && saved != null) {
                            callback.onSaveResult(saved, toUri);
                        } else {
                            callback.onPictureSaved(saved, picture);
                            if (saved != null) {
                                callback.onUriSaved(saved);
                            }
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CONSHOT_SAVED);
                        }
                    }
                });
            }
        });
    }

    private static void writeJpeg(Bitmap picture, File file, int orientation) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation(orientation)));
        exif.saveAttributes();
    }

    /**
     * Puts the JPEG at dir/fileName with its MediaStore row. From Android 10 the row is made first
     * (relative to the external storage root) and the file written through it.
     */
    private static Uri publish(ContentResolver resolver, File jpeg, File dir, String fileName, String title, long time,
                               int orientation, Location location) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, (orientation % 360 + 360) % 360);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            String path = dir.getAbsolutePath() + "/";
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path.startsWith(root)
                    ? path.substring(root.length()) : Environment.DIRECTORY_DCIM + "/" + dir.getName() + "/");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            copy(jpeg, resolver.openOutputStream(uri));
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
            return uri;
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        copy(jpeg, new FileOutputStream(file));
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void copy(File from, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void deliver(Runnable runnable) {
        Handler target = handler;
        if (target != null) {
            target.post(runnable);
        } else {
            runnable.run();
        }
    }

    private static int exifOrientation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90: return ExifInterface.ORIENTATION_ROTATE_90;
            case 180: return ExifInterface.ORIENTATION_ROTATE_180;
            case 270: return ExifInterface.ORIENTATION_ROTATE_270;
            default: return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
