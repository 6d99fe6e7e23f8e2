package gpu.filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterBaseTest {

    /** The class loads its native library (the stand-in from stubs/native) and draws headless. */
    @Test
    public void constructsInitsAndRunsQueuedUniformsOnDraw() {
        FilterBase filter = new FilterBase();
        filter.init();
        filter.onInitialized();
        assertTrue(filter.initialized);
        assertTrue(filter.program > 0);
        assertFalse(filter.runOnDrawQueue.isEmpty());

        FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        filter.onDraw(1, quad, quad);
        assertTrue(filter.runOnDrawQueue.isEmpty());
    }
}
