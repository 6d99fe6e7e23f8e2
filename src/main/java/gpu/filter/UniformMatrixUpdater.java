/*
 * Queued task that uploads one 4x4 float matrix, read from the held array at run time, to
 * location; filterBase is not kept.
 */
package gpu.filter;

import android.opengl.GLES20;

public class UniformMatrixUpdater implements Runnable {
    public final int location;
    public final float[] matrix;

    public UniformMatrixUpdater(FilterBase filterBase, int location, float[] matrix) {
        this.location = location;
        this.matrix = matrix;
    }

    @Override
    public void run() {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }
}
