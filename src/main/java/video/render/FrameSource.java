/*
 * Supplies VideoRenderer's input texture: type 0 is drawn through OesFilter, type 1 through a
 * plain FilterBase.
 */
package video.render;

import android.graphics.SurfaceTexture;

public interface FrameSource {
    int getSourceType();

    SurfaceTexture getSurfaceTexture();

    boolean isFrameAvailable();

    int getTextureId();
}
