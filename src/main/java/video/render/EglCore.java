/*
 * Sets up EGL on a given Android Surface. It opens the default display, picks an RGB888, ES2,
 * recordable config, creates an ES2 context that shares with whatever context is current on the
 * calling thread, and wraps the Surface in a window surface. The constructor either finishes every
 * step or throws. release destroys the surface and context, releases the thread, terminates the
 * display, releases the Surface, and nulls all four fields.
 */
package video.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import app.filter.util.FilterUtils;

public class EglCore {
    public Surface surface = null;

    public EGLDisplay display = null;
    public EGLContext context = null;
    public EGLSurface eglSurface = null;

    public EglCore(Surface surface) {
        // throw null raises a NullPointerException.
        if (surface == null) throw null;
        this.surface = surface;

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        // version receives the major number at index 0 and the minor number at index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested, and the first match is used for both the context and the
        // surface.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        int[] attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        context = EGL14.eglCreateContext(
                display, configs[0], EGL14.eglGetCurrentContext(), attrib_list, 0);
        FilterUtils.checkEglError("eglCreateContext");
        if (context == null) {
            throw new RuntimeException("null context");
        }

        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        eglSurface = EGL14.eglCreateWindowSurface(
                display, configs[0], this.surface, surfaceAttribs, 0);
        FilterUtils.checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
    }

    public void release() {
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);

        // The Surface handed to the constructor is released here as well, so EglCore owns it.
        surface.release();

        surface = null;
        display = null;
        context = null;
        eglSurface = null;
    }

}
