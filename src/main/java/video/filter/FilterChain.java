package video.filter;

import android.opengl.GLES20;

import app.helper.FilterHelper;

import gpu.filter.FilterBase;
import gpu.filter.TextureCoords;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import video.render.VideoRenderer;

/**
 * A group of filters drawn one after another: each pass but the last draws into its own
 * framebuffer, whose texture is the next pass's input; the last pass draws into the framebuffer
 * bound by the caller. Nested chains are flattened into mergedFilters, which is what is drawn.
 */
public class FilterChain extends FilterBase {
    public final List<FilterBase> filters = new ArrayList<>();
    public final List<FilterBase> mergedFilters = new ArrayList<>();
    /**
     * True while a background mode is set; the effect passes then render at scale.
     */
    public boolean scaled = false;
    /**
     * Size of the effect passes' framebuffers relative to the output.
     */
    public float scale = 1.0f;

    public int[] frameBuffers;
    public int[] frameBufferTextures;
    public int frameBufferWidth;
    public int frameBufferHeight;

    public final FloatBuffer cubeBuffer;
    public final FloatBuffer frameBufferTexCoords;

    public FilterChain() {
        super();
        cubeBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(VideoRenderer.DEFAULT_VERTICES.length * 4));
        cubeBuffer.put(VideoRenderer.DEFAULT_VERTICES).position(0);
        frameBufferTexCoords = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(TextureCoords.FRAMEBUFFER_COORDS.length * 4));
        frameBufferTexCoords.put(TextureCoords.FRAMEBUFFER_COORDS).position(0);
    }

    public void addFilter(FilterBase filter) {
        if (filter == null) {
            return;
        }
        filters.add(filter);
        updateMergedFilters();
    }

    /**
     * Rebuilds mergedFilters from filters, replacing each nested chain by its own merged filters.
     */
    public void updateMergedFilters() {
        mergedFilters.clear();
        for (FilterBase filter : filters) {
            if (filter instanceof FilterChain) {
                FilterChain chain = (FilterChain) filter;
                chain.updateMergedFilters();
                mergedFilters.addAll(chain.mergedFilters);
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    /**
     * Inits the chain's own program and every filter not initialised yet (a filter swapped in by
     * VideoRenderer.setFilter already is).
     */
    @Override
    public void loadProgram() {
        super.loadProgram();
        for (FilterBase filter : filters) {
            if (!filter.initialized) {
                filter.init();
            }
        }
    }

    @Override
    public void onInitialized() {
        for (FilterBase filter : filters) {
            filter.onInitialized();
        }
    }

    @Override
    public void onDestroy() {
        for (FilterBase filter : filters) {
            filter.destroy();
        }
        deleteFrameBuffers();
    }

    @Override
    public void setOutputSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    /**
     * Hands the size to every pass; the framebuffers follow it on the next draw.
     */
    public void onOutputSizeChanged(int width, int height) {
        super.setOutputSize(width, height);
        for (FilterBase filter : filters) {
            filter.setOutputSize(width, height);
        }
        for (FilterBase filter : mergedFilters) {
            filter.setOutputSize(width, height);
        }
    }

    /**
     * Stores the scale; with a background mode set, the effect passes take it at once.
     */
    public void setScale(float scale) {
        this.scale = scale;
        applyScale(scaled ? scale : 1.0f);
    }

    /**
     * Leaves background mode: the effect passes go back to full size. The stored scale stays for
     * the next setScale.
     */
    public void resetScale() {
        scaled = false;
        applyScale(1.0f);
    }

    private void applyScale(float effectScale) {
        for (FilterBase filter : mergedFilters) {
            if (filter instanceof EffectFilter) {
                ((EffectFilter) filter).scale = effectScale;
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDraw();
        int size = mergedFilters.size();
        if (!initialized || size == 0 || outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        ensureFrameBuffers(size - 1);
        int previousTexture = textureId;
        // The frame as the first pass made it, for a CropFilter to draw over the background.
        int frameTexture = textureId;
        for (int i = 0; i < size; i++) {
            FilterBase filter = mergedFilters.get(i);
            boolean last = i == size - 1;
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (filter instanceof CropFilter) {
                ((CropFilter) filter).frameTexture = i == 0 ? -1 : frameTexture;
            }
            if (i == 0) {
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filter.onDraw(previousTexture, this.cubeBuffer, frameBufferTexCoords);
            }
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                previousTexture = frameBufferTextures[i];
                if (i == 0) {
                    frameTexture = previousTexture;
                }
            }
        }
    }

    /**
     * (Re)creates count framebuffers of the output size when the count or the size changed.
     */
    public void ensureFrameBuffers(int count) {
        if (frameBuffers != null && frameBuffers.length == count
                && frameBufferWidth == outputWidth && frameBufferHeight == outputHeight) {
            return;
        }
        deleteFrameBuffers();
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        frameBufferWidth = outputWidth;
        frameBufferHeight = outputHeight;
        for (int i = 0; i < count; i++) {
            createFrameBuffer(frameBuffers, frameBufferTextures, i, outputWidth, outputHeight);
        }
    }

    public void deleteFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    /**
     * Makes framebuffer i with an RGBA texture of width x height as its colour attachment.
     */
    public static void createFrameBuffer(int[] frameBuffers, int[] textures, int i, int width, int height) {
        GLES20.glGenFramebuffers(1, frameBuffers, i);
        GLES20.glGenTextures(1, textures, i);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[i], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
