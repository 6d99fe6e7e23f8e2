/*
 * Supplies VideoRenderer with crop vertices and texture coordinates for a view size; returning
 * null keeps the previous ones.
 */
package video.render;

public interface GeometryProvider {
    float[] getCropVertices(int width, int height);

    float[] getCropTexCoords(int width, int height);
}
