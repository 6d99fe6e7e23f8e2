/*
 * Robolectric tests of VideoRenderer in two setups: the preview renderer built from a surface
 * view, and the export renderer built from a size and a ready-made chain. A fixed image source
 * supplies frames in both. The tests check the order of the preview chain, and that setFilter only
 * queues a swap, which runs on the next onDrawFrame. They also check that queuing waits on the
 * queue's lock, and that the export renderer finds its crop filter and sizes the chain without a
 * view.
 */
package video.render;

import android.graphics.SurfaceTexture;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.video.editor.effect.cut.view.VideoSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gpu.filter.FilterBase;
import gpu.filter.OesFilter;
import video.filter.CropFilter;
import video.filter.GpuFilterWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {

    /** An image source: type 1, a 2D texture. */
    private static class ImageSource implements FrameSource {
        /**
         * Type 1 means a plain 2D texture with no SurfaceTexture. A frame is always ready, on
         * texture 5.
         */
        public int getSourceType() { return 1; }
        public SurfaceTexture getSurfaceTexture() { return null; }
        public boolean isFrameAvailable() { return true; }
        public int getTextureId() { return 5; }
    }

    private VideoRenderer renderer() {
        VideoRenderer renderer = new VideoRenderer(new VideoSurfaceView(RuntimeEnvironment.getApplication()));
        renderer.frameSource = new ImageSource();
        // The surface size has to be set before any frame is drawn. The surface argument is not
        // needed here, so null is passed.
        renderer.onSurfaceChanged(null, 720, 1280);
        return renderer;
    }

    @Test
    public void previewChainOrderAndSetFilterSwapsTheWrapperOnTheGlThread() {
        VideoRenderer renderer = renderer();
        assertTrue(renderer.filterChain.filters.get(0) instanceof OesFilter);
        assertSame(renderer.effectFilter, renderer.filterChain.filters.get(2));
        assertSame(renderer.cropFilter, renderer.filterChain.filters.get(3));
        GpuFilterWrapper before = (GpuFilterWrapper) renderer.filterChain.filters.get(4);

        // The wrapper in slot 4 is unchanged until a frame is drawn, because the swap only runs
        // from the queue on the draw call.
        renderer.setFilter(GPUFilterType.LOFI);
        assertSame(before, renderer.filterChain.filters.get(4));
        renderer.onDrawFrame(null);

        GpuFilterWrapper after = (GpuFilterWrapper) renderer.filterChain.filters.get(4);
        assertEquals(GPUFilterType.LOFI, after.filterType);
        assertTrue(after.initialized);
        // The new wrapper replaces the old one in both lists, so the chain still holds five
        // entries.
        assertSame(after, renderer.filterChain.mergedFilters.get(4));
        assertEquals(5, renderer.filterChain.filters.size());
        // The image source draws through the plain texture filter in slot 0.
        assertSame(renderer.textureFilter, renderer.filterChain.mergedFilters.get(0));
        // The renderer and its crop filter share one vertex buffer.
        assertSame(renderer.geometryBuffer, renderer.cropFilter.cropVertexBuffer);
    }

    @Test
    public void setFilterWaitsWhileTheGlThreadHoldsTheQueue() throws Exception {
        VideoRenderer renderer = renderer();
        int queued = renderer.runQueue.size();
        Thread ui = new Thread(() -> renderer.setFilter(GPUFilterType.LOFI));
        // Holding the queue's lock stands in for the GL thread. The 500 ms wait shows setFilter
        // blocks without adding a task, then adds exactly one once the lock is released.
        synchronized (renderer.runQueue) {
            ui.start();
            ui.join(500);
            assertEquals(queued, renderer.runQueue.size());
        }
        ui.join();
        assertEquals(queued + 1, renderer.runQueue.size());
    }

    @Test
    public void exportRendererFindsItsCropFilterAndDrawsWithoutAView() {
        video.filter.FilterChain chain = new video.filter.FilterChain();
        chain.addFilter(new OesFilter());
        chain.addFilter(new FilterBase());
        CropFilter crop = new CropFilter();
        chain.addFilter(crop);
        chain.addFilter(new GpuFilterWrapper(GPUFilterType.NOFILTER));
        // Built from a size and a chain with no view, as an export would be.
        VideoRenderer renderer = new VideoRenderer(640, 360, chain);
        renderer.frameSource = new ImageSource();

        // The first draw finds the crop filter inside the given chain, initializes the chain at
        // 640 wide and makes three framebuffers for its four passes.
        renderer.onDrawFrame(null);
        assertSame(crop, renderer.cropFilter);
        assertEquals(640, chain.outputWidth);
        assertTrue(chain.initialized);
        assertEquals(3, chain.frameBuffers.length);
    }
}
