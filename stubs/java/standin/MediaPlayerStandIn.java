// Stand-in for a phone's audio decoder behind MediaPlayer.
package standin;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Stands in for a phone's audio decoder behind MediaPlayer, which Robolectric does not have: its
 * MediaPlayer plays any source it has media info for, and this gives every MP3 or WAV file on
 * disk its real length (read by {@link MediaStoreStandIn} from the file's headers), so the app's
 * MediaPlayers prepare, start, seek and pause on their own clock. Other sources stay unknown and
 * fail in setDataSource, as an unplayable file does. Call {@link #install()} in a test or the
 * start class (Robolectric resets it between tests).
 */
public final class MediaPlayerStandIn {
    private MediaPlayerStandIn() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = file(source);
            if (file == null || !file.isFile()) {
                return null;
            }
            String name = file.getName().toLowerCase();
            long[] facts = name.endsWith(".wav") ? MediaStoreStandIn.wavFacts(file)
                    : name.endsWith(".mp3") ? MediaStoreStandIn.mp3Facts(file) : null;
            return facts == null || facts[0] <= 0 ? null : new ShadowMediaPlayer.MediaInfo((int) facts[0], 0);
        });
    }

    /**
     * The file of a path or file:// data source; Robolectric keeps it in a private field.
     */
    static File file(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            return path == null ? null : new File(path.startsWith("file://") ? path.substring(7) : path);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
