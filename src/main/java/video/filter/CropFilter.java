package video.filter;

import gpu.filter.FilterBase;

import java.nio.FloatBuffer;

/**
 * Places the frame in the output: draws its input (the background made by the passes before it)
 * over the whole target, then the frame into the quad cropVertexBuffer, sampled at
 * cropTexCoordBuffer. The buffers are VideoRenderer's, filled from its GeometryProvider.
 */
public class CropFilter extends FilterBase {
    public FloatBuffer cropVertexBuffer;
    public FloatBuffer cropTexCoordBuffer;
    /**
     * The frame as the chain's first pass drew it, set by FilterChain before each draw; -1 when
     * this filter is the first pass, and then its input is the frame.
     */
    public int frameTexture = -1;

    public CropFilter() {
        super();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        FloatBuffer vertices = cropVertexBuffer != null ? cropVertexBuffer : cubeBuffer;
        FloatBuffer texCoords = cropTexCoordBuffer != null ? cropTexCoordBuffer : textureBuffer;
        if (frameTexture == -1) {
            super.onDraw(textureId, vertices, texCoords);
            return;
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        super.onDraw(frameTexture, vertices, texCoords);
    }
}
