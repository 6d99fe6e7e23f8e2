/*
 * Queued task that sets a vec3 uniform from the first three floats of vector, read when it runs,
 * on the current program; filterBase is unused.
 */
package gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class UniformVec3Setter implements Runnable {
    public final int location;
    public final float[] vector;

    public UniformVec3Setter(FilterBase filterBase, int location, float[] vector) {
        this.location = location;
        this.vector = vector;
    }

    @Override
    public void run() {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(vector));
    }
}
