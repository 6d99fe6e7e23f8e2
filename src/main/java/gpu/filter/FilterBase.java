/*
 * Wraps one GLES 2.0 shader program that draws a single textured quad. init compiles and links the
 * two shader sources, looks up the attribute and uniform locations, then queues the initial
 * uniform values. Uniform changes from any thread go into runOnDrawQueue and run at the start of
 * the next onDraw, right after glUseProgram makes this program current, so they apply to this
 * program. onDraw binds the texture to unit 0, feeds two-float positions and texture coordinates,
 * and draws four vertices as a triangle strip. destroy deletes the program and then calls the
 * onDestroy hook; UniformMatrixUpdater is one of the queued tasks.
 */
package gpu.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import app.filter.util.FilterUtils;

import com.bradalio.newvideo.creator.lib.filter.gpu.Rotation;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class FilterBase {
    // Handles to the GL program and various components of it
    public int program = -1;
    /**
     * These locations are filled by loadProgram; GL returns -1 for a name the linked program
     * lacks, and glUniform calls made with location -1 are silently ignored.
     */
    public int inputTextureUniform;
    public int positionAttribute;
    public int textureCoordAttribute;

    public int outputWidth;
    public int outputHeight;


    /**
     * The sources are fixed at construction, and loadProgram compiles them again on every call.
     */
    public final String vertexShader;
    public final String fragmentShader;

    // Other parameters
    public float mixturePercent = 1.0f;
    /**
     * The default shaders declare no mixturePercent, so for them this is -1 and the value never
     * reaches GL; only shaders that declare the uniform receive it.
     */
    public int mixturePercentUniform;

    public boolean enabled = true;

    public final LinkedList<Runnable> runOnDrawQueue = new LinkedList<>();

    /**
     * loadProgram sets this to true and destroy sets it to false; onDraw binds and draws only
     * while it is true.
     */
    public boolean initialized = false;

    static {
        // Runs once, when the class is first initialized; if the native library is absent, that
        // initialization throws UnsatisfiedLinkError.
        System.loadLibrary("gpuimage");
    }

    /**
     * @param vertexShader   vertex shader of filter
     * @param fragmentShader fragment shader of filter
     */
    public FilterBase(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // start from the identity matrix
        float[] identity = {1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f};
        // Field initializers run before the constructor body, so transformMatrix is already the
        // 16-float array here; it becomes the identity, which leaves positions unchanged once
        // setInitialValues sends it.
        if (transformMatrix != null && transformMatrix.length == 16) {
            System.arraycopy(identity, 0, transformMatrix, 0, 16);
        }
        // The default is transparent black; the color is only stored and is not used by the draw
        // path here.
        setBackgroundColor(0.0f,
                0.0f, 0.0f, 0.0f);
    }

    public FilterBase() {
        // These default shaders pass each texture sample through unchanged, scaled only by
        // transformMatrix in the vertex stage.
        this(vertextShaderString, fragmentShaderString);
    }

    /**
     * onDraw supplies only two components per position, and GL fills the missing z with 0 and w
     * with 1 before the matrix multiply.
     */
    private static final String vertextShaderString =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "uniform mat4 transformMatrix;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    private static final String fragmentShaderString =
            "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    /**
     * destroy the filter
     */
    public final void destroy() {
        // Cleared first, so any later onDraw returns before it binds or draws anything.
        initialized = false;
        // -1 means no program was ever loaded; a failed load stores 0, and glDeleteProgram ignores
        // 0.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        onDestroy();
    }

    /**
     * Called from destroy.
     * Release all dynamically allocated memory within here.
     */
    public void onDestroy() {
        // For override
    }

    /**
     * draw function, given texture Id and buffers
     *
     * @param textureId    input texture
     * @param cubeBuffer   position
     * @param textureBuffer texture coordinate
     */
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // The program must be current before the queued tasks run, because glUniform calls act on
        // the current program.
        GLES20.glUseProgram(program);
        // The queue is drained before the initialized check, so queued tasks run even when nothing
        // is drawn.
        runPendingOnDraw();
        // Reads and discards any pending GL error flag; the result is not checked.
        GLES20.glGetError();
        if (!initialized) {
            return;
        }
        // An id of -1 skips the binding and leaves whatever texture is currently bound.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            // The sampler reads unit 0, which matches the GL_TEXTURE0 unit activated above.
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
        // Hook for subclasses to bind extra textures or set state after the main texture is bound
        // and before the draw.
        onDrawArraysPre();
        GLES20.glGetError();
        // Rewinding lets GL read from element 0 whatever the caller's buffer position is; two
        // floats per vertex with stride 0 means the data is tightly packed.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordAttribute);

        GLES20.glGetError();

        // Four vertices as a strip form two triangles, which make one quad, so each buffer must
        // hold at least 8 floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled and the texture unbound so that later GL work in the same
        // context does not read them.
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(textureCoordAttribute);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void onDrawArraysPre() {

    }

    /**
     * Called on the GL thread right after init; for subclasses that set uniforms once.
     */
    public void onInitialized() {
    }

    /**
     * must be called before use the filter
     */
    public final void init() {
        // Order matters: loadProgram sets mixturePercentUniform and transformMatrixUniform, and
        // setInitialValues copies those locations into queued tasks at queue time; in reverse
        // order the tasks would capture the old locations.
        loadProgram();
        setInitialValues();
    }

    /**
     * load program
     */
    public void loadProgram() {
        int[] link_status = new int[1];
        // The local program shadows the field; the field is written once, at the end, so it holds
        // 0 after any compile or link failure and the new id after success.
        int vShader, fShader, program = 0;
        vShader = FilterUtils.compileShader(vertexShader, GLES20.GL_VERTEX_SHADER);
        if (vShader == 0) {
            Log.e("Load Program", "Vertex Shader Failed");
        } else {
            fShader = FilterUtils.compileShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);
            if (fShader == 0) {
                Log.e("Load Program", "Fragment Shader Failed");
                // No program will own the compiled vertex shader, so it is freed here.
                GLES20.glDeleteShader(vShader);
            } else {
                program = GLES20.glCreateProgram();
                GLES20.glAttachShader(program, vShader);
                GLES20.glAttachShader(program, fShader);
                GLES20.glLinkProgram(program);
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link_status, 0);
                // GL_LINK_STATUS reads 1 (GL_TRUE) on success and 0 on failure.
                if (link_status[0] <= 0) {
                    Log.e("Load Program", "Linking Failed");
                    Log.e("Load Program", GLES20.glGetProgramInfoLog(program));
                    // nothing else holds the failed program and its shaders, so they are freed here
                    GLES20.glDeleteProgram(program);
                    GLES20.glDeleteShader(vShader);
                    GLES20.glDeleteShader(fShader);
                    program = 0;
                } else {
                    // The shaders stay attached to the program, and GL defers their actual
                    // deletion until the program itself is deleted, so only the program id needs
                    // tracking.
                    GLES20.glDeleteShader(vShader);
                    GLES20.glDeleteShader(fShader);
                }
            }
        }
        this.program = program;
        // The lookups also run with program 0, and then every location comes back -1.
        positionAttribute = GLES20.glGetAttribLocation(this.program, "position");
        inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        textureCoordAttribute = GLES20.glGetAttribLocation(this.program,
                "inputTextureCoordinate");
        mixturePercentUniform = GLES20.glGetUniformLocation(this.program, "mixturePercent");
        transformMatrixUniform = GLES20.glGetUniformLocation(this.program, "transformMatrix");
        initialized = true;
    }

    public void setInitialValues() {
        // Queues the current value, so it is sent again after every load.
        setMixturePercent(mixturePercent);
        // The updater holds the array itself, so GL receives the elements as they are at the next
        // draw; it is queued once per init.
        runOnDraw(new UniformMatrixUpdater(this, transformMatrixUniform, transformMatrix));
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void runOnDraw(final Runnable runnable) {
        // Uses the same lock as runPendingOnDraw, so an enqueue from another thread waits until a
        // running drain finishes.
        synchronized (runOnDrawQueue) {
            runOnDrawQueue.addLast(runnable);
        }
    }

    public void runPendingOnDraw() {
        // The lock stays held while tasks run; a task that calls runOnDraw on this thread
        // re-enters the lock, and its new task runs in the same loop.
        synchronized (runOnDrawQueue) {
            while (!runOnDrawQueue.isEmpty()) {
                runOnDrawQueue.removeFirst().run();
            }
        }
    }

    /**
     * The location and value are captured now and applied at the next onDraw.
     */
    public void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        // Each call replaces the array, stored in RGBA order.
        backgroundColor = new float[]{red, green, blue, alpha};
    }

    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
        setFloat(mixturePercentUniform, this.mixturePercent);
    }

    /**
     * The point is read when the task runs, so changes made to the same PointF before the next
     * draw are what GL receives.
     */
    public void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                float[] vec2 = new float[2];
                vec2[0] = point.x;
                vec2[1] = point.y;
                GLES20.glUniform2fv(location, 1, vec2, 0);
            }
        });
    }

    /**
     * Holds 16 floats in column-major order, as glUniformMatrix4fv expects with transpose false.
     */
    public float[] transformMatrix = new float[16];

    public int transformMatrixUniform;

    /**
     * Only records the values; onDraw in this class reads none of them.
     */
    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    public boolean flipVertical = false;
    public boolean flipHorizontal = false;

    public Rotation rotation = Rotation.NORMAL;

    public float[] backgroundColor;
}
