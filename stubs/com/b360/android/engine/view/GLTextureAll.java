package com.b360.android.engine.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;

import com.b360.android.engine.filter.ShaderProgram;
import com.b360.android.engine.util.FpsCounter;
import com.b360.android.engine.video.model.Rotation;
import com.b360.android.engine.video.model.TexturePool;
import com.b360.android.engine.video.record.VideoRecorder;

/**
 * Stand-in for the engine's GL camera preview (no GL context runs here): a plain black View that
 * keeps the shader, preview mode and frame counter the screen sets, counts the camera's preview
 * frames, gives them to the recorder in VIDEO mode, and hands queued captures back to the
 * screen (its GLViewListener context) turned by their rotation but not filtered.
 */
public class GLTextureAll extends GLView implements PreviewView {
    private ShaderProgram shader;
    private FpsCounter fps;
    private VideoRecorder recorder;
    private boolean disablePreview;
    private PreviewMode previewMode = PreviewMode.STILL_IMAGE;

    public GLTextureAll(Context context) {
        this(context, null);
    }

    public GLTextureAll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void requestRender() {
        postInvalidate();
    }

    public void setShader(ShaderProgram shader) {
        this.shader = shader;
        requestRender();
    }

    public ShaderProgram getShader() {
        return shader;
    }

    /** The renderer's current filter: the shader it draws. */
    public ShaderProgram getFilter() {
        return shader;
    }

    public void setFps(FpsCounter counter) {
        if (fps != null) {
            fps.stop();
        }
        fps = counter;
        if (fps != null && isAttachedToWindow()) {
            fps.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fps != null) {
            fps.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (fps != null) {
            fps.stop();
        }
        super.onDetachedFromWindow();
    }

    public void setRecorder(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    /** One preview frame from the camera. */
    public void onPreviewFrame(byte[] frame, int width, int height) {
        if (disablePreview) {
            return;
        }
        if (fps != null) {
            fps.tick();
        }
        if (recorder != null && previewMode == PreviewMode.VIDEO) {
            recorder.writeFrame(frame);
        }
    }

    /**
     * Renders a capture and posts the result to the screen on the handler (or this view); the
     * crop and turn flags of the GL pass are not applied here.
     */
    public void queueImage(Bitmap bitmap, Handler handler, Rotation rotation, boolean adjustForCrop, boolean rotate) {
        final int texture = TexturePool.getInstance().obtain();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation.getDegrees());
        final Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        final GLViewListener listener = findListener(getContext());
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                TexturePool.getInstance().recycle(texture);
                if (listener != null) {
                    listener.onCapturedFilteredBitmap(result);
                }
            }
        };
        if (handler != null) {
            handler.post(deliver);
        } else {
            post(deliver);
        }
    }

    private static GLViewListener findListener(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof GLViewListener)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof GLViewListener ? (GLViewListener) context : null;
    }

    /** Showing a still in place of the live preview. */
    public boolean isReady() {
        return disablePreview;
    }

    public void setDisablePreview(boolean disablePreview) {
        this.disablePreview = disablePreview;
    }

    public void setPreviewMode(PreviewMode previewMode) {
        this.previewMode = previewMode;
    }
}
