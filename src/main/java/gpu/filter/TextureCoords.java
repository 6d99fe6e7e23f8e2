package gpu.filter;

/**
 * Texture coordinates matching VideoRenderer.DEFAULT_VERTICES (bottom-left, bottom-right,
 * top-left, top-right). The v axis is flipped so that a texture uploaded top row first (a Bitmap)
 * shows upright.
 */
public class TextureCoords {
    public static final float[] DEFAULT_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    /**
     * Unflipped coordinates, for sampling a texture that was rendered into a framebuffer.
     */
    public static final float[] FRAMEBUFFER_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
}
