/*
 * GLSurfaceView renderer that draws a frame texture through a FilterChain. Other threads change GL
 * state by adding Runnables to runQueue, which onDrawFrame drains under its lock before drawing.
 * Each drawn frame then refreshes the crop vertex and texture-coordinate buffers from
 * GeometryProvider and the media coordinates from TexCoordProvider, and hands the crop buffers to
 * the CropFilter. It also initialises the chain and both input filters on first use and puts
 * OesFilter or a plain FilterBase at slot 0 of the merged filters, depending on the source type.
 * onSurfaceChanged sets the viewport and rescales the chain to the new size.
 */
package video.render;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.helper.FilterHelper;
import video.filter.CropFilter;
import video.filter.EffectFilter;
import video.filter.FilterChain;
import video.filter.GpuFilterWrapper;
import gpu.filter.FilterBase;
import gpu.filter.OesFilter;
import gpu.filter.TextureCoords;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {
    /**
     * Full-screen quad in clip space with corners in the order bottom-left, bottom-right,
     * top-left, top-right.
     */
    public static final float[] DEFAULT_VERTICES = new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public FrameListener frameListener;
    public GeometryProvider geometry;
    public TexCoordProvider texCoordProvider;
    /**
     * Set from other threads, e.g. by DrawFlagUpdater, and consumed by onDrawFrame, which skips
     * one draw and clears the flag.
     */
    public boolean skipNextFrame;
    public int viewWidth;
    public int viewHeight;
    public FloatBuffer vertexBuffer;
    public FloatBuffer geometryBuffer;
    public FloatBuffer uvGeometryBuffer;
    public FloatBuffer texCoordBuffer;
    /**
     * Holds work for the GL thread; setFilter and onDrawFrame lock the list itself while touching
     * it.
     */
    public final LinkedList<Runnable> runQueue;
    public FrameSource frameSource;
    public FilterChain filterChain;
    public EffectFilter effectFilter;
    public OesFilter oesFilter;
    public FilterBase textureFilter;
    public CropFilter cropFilter;

    /**
     * Takes an existing chain and a fixed size, without a GLSurfaceView. oesFilter and
     * textureFilter belong to this renderer and effectFilter stays null, so setBgColor changes
     * only the chain's scale.
     */
    public VideoRenderer(int width, int height, FilterChain filterChain) {
        this.skipNextFrame = false;
        this.runQueue = new LinkedList<>();
        this.filterChain = new FilterChain();
        this.oesFilter = new OesFilter();
        this.textureFilter = new FilterBase();
        // Each buffer is filled with its defaults and rewound to position 0, so a frame drawn
        // before any provider reports uses the full quad and default coordinates.
        this.vertexBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(DEFAULT_VERTICES.length * 4 * 2));
        this.vertexBuffer.put(DEFAULT_VERTICES).position(0);
        this.texCoordBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.length * 4 * 2));
        this.texCoordBuffer.put(TextureCoords.DEFAULT_COORDS).position(0);
        this.geometryBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(DEFAULT_VERTICES.length * 4 * 2));
        this.geometryBuffer.put(DEFAULT_VERTICES).position(0);
        this.uvGeometryBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(DEFAULT_VERTICES.length * 4 * 2));
        this.uvGeometryBuffer.put(DEFAULT_VERTICES).position(0);
        this.viewWidth = width;
        this.viewHeight = height;

        // The last CropFilter in the chain becomes cropFilter; with none, crop buffers are never
        // handed over.
        for (FilterBase base : filterChain.filters) {
            if (base instanceof CropFilter) {
                this.cropFilter = (CropFilter) base;
            }
        }
        this.filterChain = filterChain;

        // The scale is 120 divided by the shorter side: a 1080x1920 view gives 120/1080, about
        // 0.111.
        filterChain.setScale(120.0F / Math.min(this.viewWidth, this.viewHeight));
        // The resize is deferred to the first onDrawFrame, which runs on the GL thread.
        this.runQueue.add(() -> {
            filterChain.onOutputSizeChanged(this.viewWidth, this.viewHeight);
        });
    }

    /**
     * Configures the view for ES2, RGBA8888 with a 16-bit depth buffer and a translucent surface,
     * then builds the default chain: OesFilter at the head, a plain FilterBase, EffectFilter(4),
     * CropFilter and a GpuFilterWrapper of type NOFILTER.
     */
    public VideoRenderer(GLSurfaceView view) {
        this.skipNextFrame = false;
        this.runQueue = new LinkedList<>();
        this.filterChain = new FilterChain();
        this.oesFilter = new OesFilter();
        this.textureFilter = new FilterBase();
        if (view != null) {
            view.setEGLContextClientVersion(2);
            view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            view.setRenderer(this);
            // In this mode a frame is drawn only when requestRender is called or the surface
            // changes.
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        this.vertexBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(DEFAULT_VERTICES.length * 4 * 2));
        this.vertexBuffer.put(DEFAULT_VERTICES).position(0);
        this.texCoordBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.length * 4 * 2));
        this.texCoordBuffer.put(TextureCoords.DEFAULT_COORDS).position(0);
        this.geometryBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(DEFAULT_VERTICES.length * 4 * 2));
        this.geometryBuffer.put(DEFAULT_VERTICES).position(0);
        this.uvGeometryBuffer = FilterHelper.toFloatBuffer(ByteBuffer.allocateDirect(DEFAULT_VERTICES.length * 4 * 2));
        this.uvGeometryBuffer.put(DEFAULT_VERTICES).position(0);
        this.filterChain.addFilter(this.oesFilter);
        this.filterChain.addFilter(new FilterBase());
        this.filterChain.addFilter(this.effectFilter = new EffectFilter(4));
        this.filterChain.addFilter(this.cropFilter = new CropFilter());
        this.filterChain.addFilter(new GpuFilterWrapper(GPUFilterType.NOFILTER));
    }

    /**
     * Runs on the caller's thread, not queued. Any non-zero colour scales the chain and reapplies its
     * scale; 0 resets it.
     */
    public void setBgColor(int bgColor) {
        // effectFilter exists only when the GLSurfaceView constructor built the chain.
        if (this.effectFilter != null) {
            this.effectFilter.bgColor = bgColor;
            this.effectFilter.firstFilter.setBgColor(bgColor);
            this.effectFilter.secondFilter.setBgColor(bgColor);
        }
        if (bgColor != 0) {
            this.filterChain.scaled = true;
            this.filterChain.setScale(this.filterChain.scale);
        } else {
            this.filterChain.resetScale();
        }
    }

    //滤镜效果
    public void setFilter(GPUFilterType filterType) {
        // Queued so the new wrapper is initialised on the GL thread; without a wrapper only the
        // size is reapplied.
        // The queue is locked as onDrawFrame locks it while draining it.
        synchronized (this.runQueue) {
            this.runQueue.add(new Runnable() {
                @Override
                public void run() {

                    FilterChain filterChain = VideoRenderer.this.filterChain;
                    GpuFilterWrapper wrapper = null;

                    int index = -1;
                    // Only the first GpuFilterWrapper is replaced. updateMergedFilters rebuilds
                    // the merged list that drawing uses, so the new wrapper takes effect on this
                    // frame.
                    for (int i = 0; i < filterChain.filters.size(); ++i) {
                        if (filterChain.filters.get(i) instanceof GpuFilterWrapper) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        filterChain.filters.set(index, (wrapper = new GpuFilterWrapper(filterType)));
                        filterChain.updateMergedFilters();
                    }
                    if (wrapper != null) {
                        // init then onInitialized, the same order onDrawFrame uses for the chain
                        // and the input filters.
                        wrapper.init();
                        wrapper.onInitialized();
                    }
                    // Gives the new wrapper the current view size.
                    VideoRenderer.this.filterChain.onOutputSizeChanged(VideoRenderer.this.viewWidth, VideoRenderer.this.viewHeight);
                }
            });
        }

    }
    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // An exception from one task ends the drain for this frame: the failing task is
            // already removed, and the tasks behind it stay queued for the next frame.
            synchronized (runQueue) {
                while (runQueue.size() > 0) {
                    Runnable runnable = runQueue.poll();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called on every frame, even when drawing is skipped below.
        if (this.frameListener != null) {
            this.frameListener.onFrame();
        }

        // skipNextFrame suppresses exactly one pass; a source with no new frame available draws
        // nothing on this pass.
        if (this.skipNextFrame) {
            this.skipNextFrame = false;
        } else if (this.frameSource != null && !this.frameSource.isFrameAvailable()) {
        } else {
            // Crop geometry depends on the view size and is read again every drawn frame; null
            // keeps the last contents.
            if (this.geometry != null) {
                float[] vertices = this.geometry.getCropVertices(this.viewWidth, this.viewHeight);
                if (vertices != null) {
                    this.geometryBuffer.clear();
                    this.geometryBuffer.put(vertices).position(0);
                }
            }

            if (this.geometry != null) {
                float[] vertices = this.geometry.getCropTexCoords(this.viewWidth, this.viewHeight);
                if (vertices != null) {
                    this.uvGeometryBuffer.clear();
                    // A background colour replaces the provider's tex coords with the full 0..1 range,
                    // leaving the background to effectFilter.
                    if (this.effectFilter != null && 0 != this.effectFilter.bgColor) {
                        vertices = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
                    }

                    this.uvGeometryBuffer.put(vertices).position(0);
                }
            }

            // The same buffer objects are handed over each frame; only their contents were
            // refreshed above.
            if (this.cropFilter != null) {
                this.cropFilter.cropVertexBuffer = this.geometryBuffer;
                this.cropFilter.cropTexCoordBuffer = this.uvGeometryBuffer;
            }

            if (this.texCoordProvider != null) {
                float[] texCoords = this.texCoordProvider.getMediaTexCoords();
                if (texCoords != null) {
                    this.texCoordBuffer.clear();
                    this.texCoordBuffer.put(texCoords).position(0);
                }
            }

            // Each filter is initialised once, on the first drawn frame, where the GL context of
            // this thread is current.
            if (!this.filterChain.initialized) {
                this.filterChain.init();
                this.filterChain.onInitialized();
            }

            if (!this.oesFilter.initialized) {
                this.oesFilter.init();
                this.oesFilter.onInitialized();
            }

            if (!this.textureFilter.initialized) {
                this.textureFilter.init();
                this.textureFilter.onInitialized();
            }

            if (this.frameSource != null) {
                int frameTex = this.frameSource.getTextureId();
                // A texture id of -1 means there is nothing to draw yet.
                if (frameTex != -1) {
                    SurfaceTexture videoTexture;
                    // For type 0, updateTexImage latches the newest frame into the external
                    // texture. Errors from it are ignored, so the previous frame's contents are
                    // drawn.
                    if (this.frameSource.getSourceType() == 0) {
                        videoTexture = this.frameSource.getSurfaceTexture();
                        if (videoTexture != null) {
                            try {
                                videoTexture.updateTexImage();
                            } catch (Exception ignored) {
                            }
                        }

                        // Slot 0 of mergedFilters is swapped every frame so the chain's input
                        // stage matches the source type.
                        this.filterChain.mergedFilters.set(0, this.oesFilter);
                        // Clears to transparent black, which matches the translucent surface
                        // format.
                        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        // The chain gets the full quad and the media coordinates; cropping is done
                        // by CropFilter with the buffers set above.
                        this.filterChain.onDraw(frameTex, this.vertexBuffer, this.texCoordBuffer);
                    } else if (this.frameSource.getSourceType() == 1) {
                        this.filterChain.mergedFilters.set(0, this.textureFilter);
                        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        this.filterChain.onDraw(frameTex, this.vertexBuffer, this.texCoordBuffer);
                    }
                }
            }
        }
    }

    /**
     * Nothing happens here: filters are initialised lazily on the first drawn frame.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        //设置视图窗口
        GLES20.glViewport(0, 0, width, height);
        // Stored so queued work, such as setFilter's resize, uses the latest size.
        this.viewWidth = width;
        this.viewHeight = height;
        // Same rule as the first constructor: 120 over the shorter side, so 720x1280 gives
        // 120/720, or 1/6.
        this.filterChain.setScale(120.0F / Math.min(width, height));
        this.filterChain.onOutputSizeChanged(width, height);
    }
}
