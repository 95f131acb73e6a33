package com.b360.android.engine.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * BaseFilter - one GLES2 pass: compiles its vertex and fragment shader into a program, binds
 * aPosition and aTextureCoord (and inputTextureCoordinate2 with a second input), the main texture
 * on unit 0, then {@link #bindSecondTexture(int)} and {@link #applyUniforms()}, and draws a
 * 4-vertex strip. The no-argument filter passes its input through unchanged. GL calls need the
 * GL thread with a current context.
 */
public class BaseFilter {
    private static final String TAG = "BaseFilter";
    public static final int NO_TEXTURE = -1;

    private static final String PASS_VERTEX = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    private static final String PASS_FRAGMENT = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "gl_FragColor = texture2D(inputImageTexture, vTextureCoord);\n" +
            "}\n";

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEXTURE_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /** A short name of the pass, shown in logs and returned by getName. */
    protected String tag;
    /** The output is flipped vertically (texture coordinates upside down). */
    protected boolean needFlip;

    private final String vertexShader;
    private final String fragmentShader;
    private final Map<String, Integer> uniformLocations = new HashMap<>();
    private int program;
    private int width;
    private int height;

    public BaseFilter() {
        this(PASS_VERTEX, PASS_FRAGMENT);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Compiles and links the program; runs on the GL thread before the first draw. */
    public void init() {
        if (program != 0) {
            return;
        }
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, getName() + " link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        uniformLocations.clear();
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, getName() + " compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws the pass over the whole output; secondTexture is NO_TEXTURE for one input. */
    public void draw(int texture, int secondTexture) {
        init();
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, width, height);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        float[] coords = needFlip ? TEXTURE_FLIPPED : TEXTURE;
        enable(position, CUBE);
        enable(coord, coords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(getUniformLocation("inputImageTexture"), 0);
        int coord2 = -1;
        if (secondTexture != NO_TEXTURE) {
            coord2 = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");
            enable(coord2, coords);
            bindSecondTexture(secondTexture);
        }
        applyUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        if (coord2 >= 0) {
            GLES20.glDisableVertexAttribArray(coord2);
        }
    }

    private static void enable(int attribute, float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(attribute);
    }

    /** Binds the second input on unit 1 for the sampler inputImageTexture2. */
    protected void bindSecondTexture(int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(getUniformLocation("inputImageTexture2"), 1);
    }

    /** Sets the pass's own uniforms; the plain pass has none. */
    protected void applyUniforms() {
    }

    public int getUniformLocation(String name) {
        Integer location = uniformLocations.get(name);
        if (location == null) {
            location = GLES20.glGetUniformLocation(program, name);
            uniformLocations.put(name, location);
        }
        return location;
    }

    public String getName() {
        return tag != null ? tag : getClass().getSimpleName();
    }

    /** Moves the pass's centre points into the rotated frame; a pass without centres has none. */
    public void swapCenters() {
    }

    /** Frees the program; passes that hold stickers free those first. */
    public void releaseStickers() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        uniformLocations.clear();
    }

    public BaseFilter copy() {
        BaseFilter filter = new BaseFilter(vertexShader, fragmentShader);
        filter.tag = tag;
        filter.needFlip = needFlip;
        return filter;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
