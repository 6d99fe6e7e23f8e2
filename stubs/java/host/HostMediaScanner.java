// Stand-in for the device's media scanner.
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Stands in for the device's media scanner (Robolectric only records the paths): every scanned
 * file is answered at once with a new content uri of the media store's videos, as a phone would.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScanner extends ShadowMediaScannerConnection {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (callback != null && paths != null) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.parse("content://media/external/video/media/" + NEXT_ID.getAndIncrement()));
            }
        }
    }
}
