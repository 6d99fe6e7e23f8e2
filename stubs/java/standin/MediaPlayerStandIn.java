// Stand-in for a phone's decoder behind MediaPlayer (audio and video files, content://media items).
package standin;

import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Stands in for a phone's decoder behind MediaPlayer, which Robolectric does not have: its
 * MediaPlayer plays any source it has media info for, and this gives every audio or video file on
 * disk, and every content://media item, its real length (read by {@link MediaStoreStandIn} from
 * the file's headers or sidecar), so the app's MediaPlayers prepare, start, seek, pause and take
 * their volume on their own clock. Other sources stay unknown and fail in setDataSource, as an
 * unplayable file does. Call {@link #install()} in a test or the start class (Robolectric resets
 * it between tests).
 */
public final class MediaPlayerStandIn {
    private MediaPlayerStandIn() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long duration = duration(path(source));
            return duration <= 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, 0);
        });
    }

    /**
     * The length in ms of a content://media item (its row's duration) or of an audio or video
     * file; 0 when it is not known.
     */
    static long duration(String path) {
        if (path == null) {
            return 0;
        }
        if (path.startsWith("content://media/")) {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(Uri.parse(path), new String[]{"duration"}, null, null, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
            }
        }
        File file = new File(path.startsWith("file://") ? path.substring(7) : path);
        String kind = MediaStoreStandIn.kind(file);
        return file.isFile() && (kind.equals("audio") || kind.equals("video"))
                ? ((Number) MediaStoreStandIn.row(0, file).get("duration")).longValue() : 0;
    }

    /**
     * The path or uri of a data source; Robolectric keeps it in a private field.
     */
    static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
