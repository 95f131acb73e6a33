/*
 * Saves a small solid green bitmap twice through the shared ImageSaver instance and checks the
 * callback calls and handler messages it produces. The first save goes to the MediaStore photo
 * folder and is checked by decoding the pixels, reading the EXIF orientation and querying the row.
 * The second save passes a file Uri as the folder argument, with the last flag set, and expects a
 * different callback. Every event is appended to `heard` in arrival order, and `await` drains the
 * main looper until enough events have arrived.
 */
package com.cysavan.android.gpulumera.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.cysavan.android.gpulumera.config.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {
    /**
     * Robolectric's application; its content resolver serves both the JPEG streams and the
     * MediaStore query.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Compared as a whole string, so both the order and the exact wording of each event matter.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by onPictureSaved and read afterwards to open the saved JPEG and its MediaStore row.
     */
    private Uri savedUri;

    /**
     * Records only which callback ran. The saved entry also records whether the Uri was non-null,
     * so a null Uri shows up as "saved false".
     */
    private final ImageSaver.CameraCallback callback = new ImageSaver.CameraCallback() {
        @Override
        public void onPictureSaved(Uri uri, Bitmap bitmap) {
            savedUri = uri;
            heard.add("saved " + (uri != null));
        }

        @Override
        public void onUriSaved(Uri uri) {
            heard.add("uri");
        }

        @Override
        public void onSaveResult(Uri uri, boolean isUri) {
            heard.add("result " + isUri);
        }
    };

    /**
     * Polls at most 300 times at 10 ms, about 3 s in all, and returns silently on timeout. A
     * missing event therefore shows up as a failed list comparison, not as a timeout. Each round
     * idles the main looper, which is where the handler's messages get handled.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 300 && heard.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Width and height must match the 8x6 source. Pixel (4, 3) is inside the image, and the loose
     * thresholds allow for JPEG drift: for example, 0,255,0 read back as 2,252,1 still passes.
     */
    private void assertGreen(Uri uri) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap read = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
        int pixel = read.getPixel(4, 3);
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 15 && Color.blue(pixel) < 15);
    }

    @Test
    public void savesAReadableJpegWithItsMediaStoreRowAndCallsBack() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // Bound to the main looper, so its messages run only when `await` idles that looper; it
        // logs each message's `what` code.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add("message " + msg.what);
            }
        };
        ImageSaver saver = ImageSaver.getInstance(context, handler);
        // The same name is expected back as the DISPLAY_NAME with ".jpg" appended.
        String name = ImageSaver.createFileName(0L);

        // The test expects the 90 passed here to come back as the EXIF orientation
        // ORIENTATION_ROTATE_90.
        saver.save(picture, context.getContentResolver(), name, 0L, null, AppConfig.photoDirPath, name + ".jpg", callback,
                false, false, false, false, null, 90, false, null, null, false);
        // Three events are expected: the saved and uri callbacks, then handler message 113.
        await(3);

        assertEquals("[saved true, uri, message 113]", heard.toString());
        // No save may still be counted as pending once the callbacks have arrived.
        assertEquals(0, saver.getPendingCount());
        assertGreen(savedUri);
        InputStream in = context.getContentResolver().openInputStream(savedUri);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        in.close();
        Cursor row = context.getContentResolver().query(savedUri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(name + ".jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        assertEquals("DCIM/b360/", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
        // IS_PENDING must be 0: the row must be finished, not left pending.
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        row.close();

        // Cleared so that the second save's events are compared on their own.
        heard.clear();
        File target = new File(context.getCacheDir(), "caller.jpg");
        // A file Uri string goes where the folder path went, the file name is empty and the last
        // flag is true.
        saver.save(picture, context.getContentResolver(), name, 0L, null, Uri.fromFile(target).toString(), "", callback,
                false, false, false, false, null, 90, false, null, null, true);
        await(2);
        // With the last flag set, only onSaveResult (isUri true) and message 113 are expected;
        // onPictureSaved and onUriSaved must not run.
        assertEquals("[result true, message 113]", heard.toString());
        assertGreen(Uri.fromFile(target));
    }
}
