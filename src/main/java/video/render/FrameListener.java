/*
 * VideoRenderer calls onFrame once per onDrawFrame, before deciding whether to draw.
 */
package video.render;

public interface FrameListener {
    void onFrame();
}
