package video.render;

/**
 * VideoRenderer reads only getCropVertices, into texCoordBuffer; null keeps previous coordinates.
 */
public interface TexCoordProvider {
    float[] getTexCoords();

    float[] getCropVertices();
}
