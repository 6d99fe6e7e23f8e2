/*
 * Renders a background layer as a two-pass separable box blur, or as a solid colour, through an
 * intermediate framebuffer. loadProgram, onInitialized and onDestroy forward to both BlurPass
 * instances, which hold the actual shaders. On each draw it sizes a framebuffer to the output
 * times scale and runs the horizontal pass from the input into it. It then restores the
 * framebuffer the caller had bound and runs the vertical pass from the intermediate texture into
 * that target. BlurPass fixes its radius in the shader source and gets its step and colour as
 * uniforms before each draw.
 */
package video.filter;

import android.opengl.GLES20;

import app.helper.FilterHelper;

import gpu.filter.FilterBase;
import gpu.filter.TextureCoords;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * The background pass: fills the frame either with the input blurred (bgColor 0) or with the
 * colour bgColor (an ARGB colour). Two sub-passes do the work: firstFilter blurs horizontally
 * into a framebuffer of the output size times scale, secondFilter blurs that vertically into the
 * target. A following CropFilter draws the frame itself over this background.
 */
public class EffectFilter extends FilterBase {
    public final BlurPass firstFilter;
    public final BlurPass secondFilter;
    /**
     * Background colour (ARGB); 0 means the blurred frame.
     */
    public int bgColor = 0;
    /**
     * Blur strength: the distance between samples, in texels of the blur framebuffer.
     */
    public float bgBlur = 1.0f;
    /**
     * Size of the blur framebuffer relative to the output.
     */
    public float scale = 1.0f;

    public final int[] frameBuffer = new int[1];
    public final int[] frameBufferTexture = new int[1];
    public int frameBufferWidth;
    public int frameBufferHeight;
    public final FloatBuffer frameBufferTexCoords;

    /**
     * @param radius samples taken on each side of a pixel by each sub-pass
     */
    public EffectFilter(int radius) {
        // The intermediate texture is sampled with unflipped coordinates because it was rendered
        // into a framebuffer; 8 floats of 4 bytes need a 32-byte direct buffer, rewound to
        // position 0 so GL reads from the start.
        super();
        firstFilter = new BlurPass(radius, true);
        secondFilter = new BlurPass(radius, false);
        frameBufferTexCoords = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(TextureCoords.FRAMEBUFFER_COORDS.length * 4));
        frameBufferTexCoords.put(TextureCoords.FRAMEBUFFER_COORDS).position(0);
    }

    /**
     * Each pass keeps its own copy of the strength, so the value must be set through here to reach
     * them.
     */
    public void setBgBlur(float bgBlur) {
        this.bgBlur = bgBlur;
        firstFilter.blur = bgBlur;
        secondFilter.blur = bgBlur;
    }

    @Override
    public void loadProgram() {
        super.loadProgram();
        firstFilter.init();
        secondFilter.init();
    }

    @Override
    public void onInitialized() {
        firstFilter.onInitialized();
        secondFilter.onInitialized();
    }

    @Override
    public void onDestroy() {
        firstFilter.destroy();
        secondFilter.destroy();
        deleteFrameBuffer();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run first, even on a draw that then returns early.
        runPendingOnDraw();
        if (!initialized) {
            return;
        }
        if (outputWidth <= 0 || outputHeight <= 0) {
            // No size yet: the input goes through unchanged.
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        // Rounded and kept at least 1 px, so 1080 x 1920 at scale 0.25 gives 270 x 480, and a tiny
        // scale still gives 1 x 1.
        int width = Math.max(1, Math.round(outputWidth * scale));
        int height = Math.max(1, Math.round(outputHeight * scale));
        // The framebuffer is recreated only when the size changes; the first draw always creates
        // it because both sizes start at 0.
        if (frameBufferWidth != width || frameBufferHeight != height) {
            deleteFrameBuffer();
            FilterChain.createFrameBuffer(frameBuffer, frameBufferTexture, 0, width, height);
            frameBufferWidth = width;
            frameBufferHeight = height;
        }
        int[] target = new int[1];
        // The caller's framebuffer is saved so the second pass draws into it; without this the
        // result would land in framebuffer 0.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        firstFilter.setOutputSize(width, height);
        firstFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // Sized to the framebuffer, not to the output, so the vertical step is counted in
        // framebuffer texels like the horizontal one.
        secondFilter.setOutputSize(width, height);
        secondFilter.onDraw(frameBufferTexture[0], cubeBuffer, frameBufferTexCoords);
    }

    public void deleteFrameBuffer() {
        // A zero width means nothing is allocated, and resetting it to 0 makes a second call do
        // nothing.
        if (frameBufferWidth != 0) {
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBufferWidth = 0;
            frameBufferHeight = 0;
        }
    }

    /**
     * One direction of a box blur over 2 * radius + 1 samples; with a non-zero bgColor it
     * draws that colour instead.
     */
    public static class BlurPass extends FilterBase {
        public final boolean horizontal;
        public int bgColor = 0;
        public float blur = 1.0f;
        public int texelStepUniform;
        public int backgroundColorUniform;
        public int colorMixUniform;

        public BlurPass(int radius, boolean horizontal) {
            // The radius is fixed into the shader text here; a negative one becomes 0, a single
            // sample that copies the input.
            super(VERTEX_SHADER, fragmentShader(Math.max(0, radius)));
            this.horizontal = horizontal;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        @Override
        public void loadProgram() {
            super.loadProgram();
            texelStepUniform = GLES20.glGetUniformLocation(program, "texelStep");
            backgroundColorUniform = GLES20.glGetUniformLocation(program, "backgroundColor");
            colorMixUniform = GLES20.glGetUniformLocation(program, "colorMix");
        }

        @Override
        public void onDrawArraysPre() {
            // Converts blur texels to texture units, so blur 2 over 270 px is about 0.0074; max(1,
            // ...) keeps a zero size from dividing by zero.
            float step = horizontal ? blur / Math.max(1, outputWidth) : blur / Math.max(1, outputHeight);
            GLES20.glUniform2f(texelStepUniform, horizontal ? step : 0.0f, horizontal ? 0.0f : step);
            // Unpacks ARGB into GL's RGBA order, so 0xFF336699 gives 0.2, 0.4, 0.6 and alpha 1.0.
            GLES20.glUniform4f(backgroundColorUniform, ((bgColor >> 16) & 0xff) / 255.0f,
                    ((bgColor >> 8) & 0xff) / 255.0f, (bgColor & 0xff) / 255.0f,
                    ((bgColor >>> 24) & 0xff) / 255.0f);
            // colorMix 1 makes mix return the colour alone and 0 returns the blurred average, so
            // any non-zero bgColor replaces the blur entirely.
            GLES20.glUniform1f(colorMixUniform, bgColor != 0 ? 1.0f : 0.0f);
        }

        private static final String VERTEX_SHADER =
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}";

        /**
         * GLSL ES 2.0 needs constant loop bounds, so the radius is written in as literals; radius
         * 4 sums 9 samples and divides by 9.0.
         */
        private static String fragmentShader(int radius) {
            return "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform highp vec2 texelStep;\n" +
                    "uniform lowp vec4 backgroundColor;\n" +
                    "uniform lowp float colorMix;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 sum = vec4(0.0);\n" +
                    "    for (int i = -" + radius + "; i <= " + radius + "; i++) {\n" +
                    "        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * texelStep);\n" +
                    "    }\n" +
                    "    gl_FragColor = mix(sum / " + (2 * radius + 1) + ".0, backgroundColor, colorMix);\n" +
                    "}";
        }
    }
}
