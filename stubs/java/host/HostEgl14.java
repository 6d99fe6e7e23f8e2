// Stand-in for the GPU side of an EGL window surface on the encoder's input surface.
package host;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * Stands in for the GPU side of an EGL window surface on an encoder's input surface (there is no
 * GPU here): eglSwapBuffers hands one frame to the encoder behind the surface (see
 * {@link HostMediaCodec}) at the time last given to eglPresentationTimeANDROID.
 */
@Implements(EGL14.class)
public class HostEgl14 extends ShadowEGL14 {
    private static final Map<EGLSurface, Surface> WINDOWS = new ConcurrentHashMap<>();
    static final Map<EGLSurface, Long> PRESENTATION_NS = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win,
                                                       int[] attribList, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, win, attribList, offset);
        if (win instanceof Surface) {
            WINDOWS.put(surface, (Surface) win);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Surface window = WINDOWS.get(surface);
        if (window != null) {
            Long ns = PRESENTATION_NS.get(surface);
            HostMediaCodec.queueFrame(window, ns == null ? 0 : ns / 1000);
        }
        return true;
    }

    /** The EGLExt half: the presentation time of the next swap. */
    @Implements(EGLExt.class)
    public static class HostEglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long time) {
            PRESENTATION_NS.put(surface, time);
            return true;
        }
    }
}
