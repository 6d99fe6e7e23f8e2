package video.render;

/**
 * VideoRenderer reads only getMediaTexCoords, into texCoordBuffer; null keeps previous coordinates.
 */
public interface TexCoordProvider {
    float[] getTexCoords();

    float[] getMediaTexCoords();
}
