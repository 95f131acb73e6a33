package b.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Stand-in for an obfuscated copy of a Glide 3 bitmap transformation library; the code does not
 * tell which transformation it was, so the filter thumbnail is handed back as it is given.
 */
public class a_2 extends BitmapTransformation {
    public a_2(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }

    @Override
    public String getId() {
        return "b.a.a.a.a_2";
    }
}
