/*
 * Robolectric tests of FilterChain using filters that record each draw call. They check that a
 * nested chain is flattened into mergedFilters, and that the passes draw one after another through
 * framebuffers. They also check what a chain hands to its CropFilter and EffectFilter, and how the
 * chain's scale reaches the effect filter. The draw tests call init and then onOutputSizeChanged
 * before onDraw, because the framebuffers are made when the size is set.
 */
package video.filter;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import gpu.filter.FilterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterChainTest {
    /**
     * Each entry is the filter's name and the texture it was drawn from, in draw order.
     */
    private final List<String> drawn = new ArrayList<>();

    private FilterBase recording(String name) {
        return new FilterBase() {
            @Override
            public void onDraw(int textureId, FloatBuffer cube, FloatBuffer coords) {
                // Super is still called so the base drawing runs as it would without recording.
                drawn.add(name + ":" + textureId);
                super.onDraw(textureId, cube, coords);
            }
        };
    }

    @Test
    public void drawsMergedFiltersInOrderThroughFramebuffers() {
        FilterBase a = recording("a");
        FilterBase b = recording("b");
        FilterBase c = recording("c");
        FilterChain inner = new FilterChain();
        // filters keeps the inner chain as a single entry, while mergedFilters lists its b and c
        // in its place.
        inner.addFilter(b);
        inner.addFilter(c);
        FilterChain chain = new FilterChain();
        chain.addFilter(a);
        chain.addFilter(inner);

        assertEquals(Arrays.asList(a, inner), chain.filters);
        assertEquals(Arrays.asList(a, b, c), chain.mergedFilters);

        chain.init();
        chain.onInitialized();
        assertTrue(a.initialized && b.initialized && c.initialized);
        // Three merged passes need two framebuffers, because the last pass draws to the screen.
        chain.onOutputSizeChanged(320, 240);
        // The input texture 7 goes only to the first pass.
        chain.onDraw(7, chain.cubeBuffer, chain.frameBufferTexCoords);

        // Each pass reads the framebuffer texture of the pass before it; the last draws on screen.
        assertEquals(2, chain.frameBuffers.length);
        assertEquals(Arrays.asList("a:7", "b:" + chain.frameBufferTextures[0],
                "c:" + chain.frameBufferTextures[1]), drawn);
        assertNotEquals(chain.frameBufferTextures[0], chain.frameBufferTextures[1]);
    }

    @Test
    public void cropFilterDrawsTheFirstPassFrameOverTheBackground() {
        FilterChain chain = new FilterChain();
        chain.addFilter(new FilterBase());
        EffectFilter effect = new EffectFilter(4);
        chain.addFilter(effect);
        CropFilter crop = new CropFilter();
        chain.addFilter(crop);
        chain.addFilter(new GpuFilterWrapper(GPUFilterType.NOFILTER));
        chain.init();
        chain.onOutputSizeChanged(400, 200);
        chain.onDraw(3, chain.cubeBuffer, chain.frameBufferTexCoords);

        // The crop filter gets the first pass's output texture, the frame before any effect, to
        // draw over the background.
        assertEquals(chain.frameBufferTextures[0], crop.frameTexture);
        // The effect filter is given the chain's output width and initializes its two inner
        // filters along with the chain.
        assertEquals(400, effect.frameBufferWidth);
        assertTrue(effect.firstFilter.initialized && effect.secondFilter.initialized);
    }

    @Test
    public void backgroundModeScalesTheEffectPassesAndResetRestoresFullSize() {
        FilterChain chain = new FilterChain();
        EffectFilter effect = new EffectFilter(4);
        chain.addFilter(effect);

        // Outside scaled mode the chain stores 0.25 but the effect filter stays at 1.0. Only after
        // scaled is set does the stored scale reach it.
        chain.setScale(0.25f);
        assertEquals(1.0f, effect.scale, 0f);
        chain.scaled = true;
        chain.setScale(chain.scale);
        assertEquals(0.25f, effect.scale, 0f);

        // Reset clears scaled mode and puts the effect back to 1.0, but keeps 0.25 in the chain
        // for the next time scaled mode is used.
        chain.resetScale();
        assertFalse(chain.scaled);
        assertEquals(1.0f, effect.scale, 0f);
        assertEquals(0.25f, chain.scale, 0f);
    }
}
