/*
 * Reaches the launcher activity through CameraScreen.start(null) and prints its visible view tree
 * depth first, with two more spaces of indent per level. Each line shows the class name, plus the
 * resource id name, non-empty text, an image's content description and a disabled mark where
 * present. It then draws the decor view into a bitmap of its laid-out size and writes that bitmap
 * as a PNG.
 */
package com.cysavan.android.gpulumera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavan.android.gpulumera.camera.ActivityCamera;
import com.cysavan.android.gpulumera.camera.CameraScreen;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity with a camera
 * on the device, prints what the screen shows and writes it to target/screen.png. Run with
 * `mvn -q test -Dtest=StartApp`; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityCamera activity = CameraScreen.start(null).get();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " on screen:");
        print(root, "");
        // createBitmap rejects zero sizes, so a view that has not been laid out still gets a 1 by
        // 1 bitmap.
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream needs the target directory to exist; try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // A GONE or INVISIBLE view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Prints the id's entry name, not its number.
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        System.out.println(line);
        // Recurses into each child in drawing order with two more spaces of indent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
