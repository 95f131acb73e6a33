/*
 * Drives the album flow from the camera screen. A tap on the album button starts the album
 * activity for a result and the paused camera closes; the test then writes two photos into a
 * temporary photo folder and a clip into the movie folder, and the album must list them newest
 * first. Clicking the first row opens an info dialog whose label=value rows are compared with the
 * EXIF values written here, with the Places shadow answering geocoder lookups. Handing the album's
 * result back to the camera must bring back the filter chosen before leaving. A second test makes
 * the album wait for a storage grant.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.b360.android.engine.video.record.VideoConfig;
import com.b360.android.filter.model.FilterItem;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.gallery.ActivityAlbum;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlbumTest.Places.class)
public class AlbumTest {
    /** Names a place by its coordinates in whole degrees. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Math.round works per coordinate: for the photo written in the first test the EXIF
         * position is about -37.57, 126.98, which becomes -38 and 127, the location the dialog
         * must show; maxResults is ignored and one address always comes back.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, Math.round(latitude) + "," + Math.round(longitude));
            return Collections.singletonList(address);
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs after each test: unregisters the application's FilterController and puts the photo
     * folder path back to its default, because the first test changes both.
     */
    @After
    public void forget() {
        FilterController.unregister(RuntimeEnvironment.getApplication());
        AppConfig.photoDirPath = AppConfig.photoDir;
    }

    /**
     * Writes a real 8 by 6 JPEG so the album and ExifInterface can read it, creating the folder
     * first; the modification time is set only after the stream is closed, since writing would
     * update it again, and the test uses this time to fix the newest-first order.
     */
    private static File save(File dir, String name, long time) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        file.setLastModified(time);
        return file;
    }

    /**
     * The album button gets a raw down and up at (5,5), the path a finger takes, instead of a
     * click call.
     */
    private static void tapAlbumButton(Activity camera) {
        View albumButton = camera.findViewById(R.id.upperMenu);
        albumButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        albumButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void albumListsSavedMediaNewestFirstShowsAPhotosInfoAndReturnRestoresTheCamera() throws Exception {
        ActivityController<ActivityCamera> controller = CameraScreen.start(null);
        ActivityCamera camera = controller.get();
        // The photo folder is pointed at the temporary folder before anything is saved, so the
        // album shows only files this test writes plus the clip.
        AppConfig.photoDirPath = temp.getRoot().getPath();
        // A filter other than the first, the third in the list, is chosen before leaving; the end
        // of the test checks that this exact object is current again.
        FilterController filters = FilterController.getInstance(camera);
        FilterItem chosen = filters.getFilters().get(2);
        filters.setFilter(chosen);

        tapAlbumButton(camera);
        // The album must be started for a result with request code 56 and the isFromCamera extra
        // set, and pausing the camera screen must close the camera.
        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ActivityAlbum.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(56, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("isFromCamera", false));
        controller.pause();
        assertFalse(camera.cameraManager.isOpened());

        // Times are cut to whole seconds so modification times stored at second precision still
        // compare as set; old.jpg is 2 s older than now and clip.mp4 1 s older, so the expected
        // order is new.jpg, clip.mp4, old.jpg.
        long now = System.currentTimeMillis() / 1000 * 1000;
        save(temp.getRoot(), "old.jpg", now - 2000);
        // The clip goes into the parent of VideoConfig.collageDir, a folder apart from the photos,
        // yet it must appear in the same list.
        File movies = new File(VideoConfig.collageDir).getParentFile();
        save(movies, "clip.mp4", now - 1000);
        File photo = save(temp.getRoot(), "new.jpg", now);
        // saveAttributes rewrites the file, so the modification time is set again afterwards to
        // keep new.jpg the newest.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:01 10:20:30");
        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "8");
        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "6");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
        // Focal length is a rational: 413/100 must show as 4.13mm; white balance 0 shows as auto
        // and orientation ROTATE_90 as 90.
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "413/100");
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, "0");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "100");
        // GPS values are degrees, minutes and seconds as rationals: 37, 33 and 59.40 with
        // reference S gives about -37.57, and 126, 58 and 40.80 gives about 126.98.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,33/1,5940/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "126/1,58/1,4080/100");
        exif.saveAttributes();
        photo.setLastModified(now);

        // The album is built from the intent the camera tried to start, so it sees the same
        // isFromCamera extra.
        Activity album = Robolectric.buildActivity(ActivityAlbum.class, started.intent).setup().get();
        // The album's list view is the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i));
        }
        assertEquals("[new.jpg, clip.mp4, old.jpg]", names.toString());

        // Clicking row 0, new.jpg, opens the info dialog read below.
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.info_list);
        assertEquals("Photo Info", ((TextView) rows.getChildAt(0)).getText().toString());
        List<String> shown = new ArrayList<>();
        // Row 0 of info_list is the title; each later row is read as its label text, an equals
        // sign and its value text.
        for (int i = 1; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.label)).getText() + "="
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.value)).getText());
        }
        // The size row is built from the file's own length in kB with the same #,##0.## pattern,
        // so it matches whatever bytes the JPEG encoder produced; the location row is the Places
        // answer and the last row the full path.
        assertEquals("[title_user_preference=new, music_select_filename_header=jpeg, export="
                + new DecimalFormat("#,##0.##").format(photo.length() / 1024.0) + " kB, date=2024:05:01 10:20:30, dialog_info_resolution=8X6, "
                + "dialog_info_rotate=90, shared_manufacturer=Acme, dialog_info_focal_length=4.13mm, "
                + "slider_white_balance=auto, slider_camera_location=-38,127, dialog_info_iso=100, auth_timeout_progress=" + photo.getPath() + "]",
                shown.toString());
        // The positive button must dismiss the dialog.
        dialog.findViewById(R.id.button_positive).performClick();
        assertFalse(dialog.isShowing());

        // Another filter is set while the album is open, so the assert below shows the camera put
        // back the one chosen before leaving rather than keeping the current one.
        filters.setFilter(filters.getFilters().get(1));
        album.onBackPressed();
        assertTrue(album.isFinishing());
        // The album's result code and intent are handed to the camera by hand through the shadow;
        // after this the filter must be the chosen one and the camera ready again.
        shadowOf(camera).receiveResult(started.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertSame(chosen, filters.getCurrentFilter());
        assertTrue(camera.cameraManager.isReady());
    }

    @Test
    public void withoutStorageAccessTheAlbumWaitsForTheGrantOfRequest12() {
        ActivityCamera camera = CameraScreen.start(null).get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions are denied after start, since CameraScreen grants them while
        // starting.
        shadowOf(camera.getApplication()).denyPermissions(storage);

        tapAlbumButton(camera);
        // The permission request shows up here as an activity started for a result with code 12,
        // and the next call gives null, so the album has not been started yet.
        assertEquals(12, shadowOf(camera).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(camera).getNextStartedActivityForResult());

        shadowOf(camera.getApplication()).grantPermissions(storage);
        // Granting in the shadow and then delivering the result for code 12 lets the camera go on,
        // and the album is started with code 56.
        camera.onRequestPermissionsResult(12, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(56, shadowOf(camera).getNextStartedActivityForResult().requestCode);
    }
}
