// Stand-in for the surfaces of a phone's codecs (encoder input surface, decoder output).
package host;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for what a phone's codecs do with surfaces (Robolectric's copy codec has no surfaces):
 * an encoder's input surface (createInputSurface) takes one frame per eglSwapBuffers on it (see
 * {@link HostEgl14}), stamped with the time given to eglPresentationTimeANDROID, and
 * signalEndOfInputStream ends its stream; a decoder that renders an output buffer to a surface of
 * a SurfaceTexture makes that SurfaceTexture report a new frame, as the GPU would.
 */
@Implements(MediaCodec.class)
public class HostMediaCodec extends ShadowMediaCodec {
    /** Input surfaces made by createInputSurface, and the encoder that each one feeds. */
    static final Map<Surface, MediaCodec> INPUT_SURFACES = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec codec;
    private Surface outputSurface;

    @Implementation(minSdk = 26)
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        outputSurface = surface;
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        INPUT_SURFACES.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        int index = codec.dequeueInputBuffer(0);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        if (render && outputSurface != null) {
            ShadowSurface shadow = Shadow.extract(outputSurface);
            SurfaceTexture texture = shadow.getSurfaceTexture();
            if (texture != null) {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
            }
        }
    }

    /** One frame into the encoder fed by this surface, at ptsUs; false when none is fed by it. */
    static boolean queueFrame(Surface surface, long ptsUs) {
        MediaCodec encoder = INPUT_SURFACES.get(surface);
        if (encoder == null) {
            return false;
        }
        int index = encoder.dequeueInputBuffer(0);
        if (index >= 0) {
            ByteBuffer buffer = encoder.getInputBuffer(index);
            buffer.clear();
            buffer.put(new byte[16]);
            encoder.queueInputBuffer(index, 0, 16, ptsUs, 0);
        }
        return true;
    }
}
