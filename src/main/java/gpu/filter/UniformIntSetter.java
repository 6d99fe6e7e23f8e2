/*
 * Queued task that sets one int uniform, such as a sampler unit, on whichever program is current
 * when it runs; filterBase is not kept.
 */
package gpu.filter;

import android.opengl.GLES20;

public class UniformIntSetter implements Runnable {
    public final int location;
    public final int value;

    public UniformIntSetter(FilterBase filterBase, int location, int value) {
        this.location = location;
        this.value = value;
    }

    @Override
    public void run() {
        GLES20.glUniform1i(location, value);
    }
}
