/*
 * Robolectric tests of how RemoteMusicList turns a list JSON into music media, and how
 * MusicLoadCallback and load handle a good, bad or missing response. The JsonCache holds the raw
 * body under key_music_json and the next fetch time under key_music_expires. The last test points
 * the list at a local MusicListServer that serves generated mp3 files from a temporary folder.
 * Each test starts from fresh singletons, so lists and cache entries do not carry over between
 * tests.
 */
package music;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.filter.util.JsonCache;
import stubs.MusicListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class RemoteMusicListTest {
    /**
     * Holds the mp3 files that the local server lists and serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Context context;
    JsonCache cache;
    RemoteMusicList list;
    MusicListServer server;

    @Before
    public void setUp() {
        // Both singletons are dropped, so the getInstance calls below build new instances instead
        // of reusing the previous test's list and cache.
        JsonCache.instance = null;
        RemoteMusicList.instance = null;
        context = RuntimeEnvironment.getApplication();
        cache = JsonCache.getInstance(context);
        list = RemoteMusicList.getInstance();
    }

    @After
    public void tearDown() {
        // Only the loading test starts a server, and it sets the field to null once it has stopped
        // the server itself.
        if (server != null) {
            server.stop();
        }
    }

    static String material(String fields) {
        // Wraps the given fields in one list entry's material object.
        return "{\"material\":{" + fields + "}}";
    }

    static String listJson(String... materials) {
        // Builds a body with status 1 whose entries sit in the conf array of the first data
        // element.
        return "{\"status\":1,\"data\":[{\"conf\":[" + String.join(",", materials) + "]}]}";
    }

    @Test
    public void statusOtherThanOneGivesEmptyListAndKeepsExpiry() {
        cache.putLong(context, "key_music_expires", 123L);
        list.musicList.add(new com.video.editor.effect.cut.play.MusicMedia());
        // A status of 0 empties the list, including the entry added beforehand, and leaves the
        // stored expiry at 123.
        list.parseMusicList("{\"status\":0,\"data\":[]}", context);
        assertTrue(list.musicList.isEmpty());
        assertEquals(123L, cache.getLong("key_music_expires"));
    }

    @Test
    public void missingKeysReadAsEmptyAndMissingTimeEndsParsing() {
        cache.putLong(context, "key_music_expires", 123L);
        // Only the first entry is kept. The second has no time, so parsing stops there, and the
        // third is never read even though it has a time.
        list.parseMusicList(listJson(
                material("\"name\":\"Sea\",\"time\":\"185\""),
                material("\"name\":\"NoTime\",\"data_url\":\"http://x/a.mp3\""),
                material("\"name\":\"After\",\"time\":\"3\"")), context);
        assertEquals(1, list.musicList.size());
        assertEquals("Sea", list.musicList.get(0).name);
        assertEquals("", list.musicList.get(0).album);
        assertEquals("", list.musicList.get(0).url);
        // A time of "185" (seconds) becomes 185000 ms. Every entry is given type 33, and the
        // expiry is reset to 0 after this parse.
        assertEquals(185000L, list.musicList.get(0).duration);
        assertEquals(33, list.musicList.get(0).type);
        assertEquals(0L, cache.getLong("key_music_expires"));
    }

    @Test
    public void bodyThatIsNotJsonFallsBackToTheCachedJson() {
        cache.putString("key_music_json", listJson(material("\"name\":\"Cached\",\"time\":\"2\"")));
        MusicLoadCallback callback = new MusicLoadCallback(list, cache, context);
        // A body that does not parse as JSON makes the callback fall back to the cached body,
        // which gives the one cached entry.
        callback.onSuccess("<html>bad gateway</html>");
        assertEquals(1, list.musicList.size());
        assertEquals("Cached", list.musicList.get(0).name);

        cache.putLong(context, "key_music_expires", 123L);
        // A failed request resets the expiry to 0, so the next load fetches again.
        callback.onFailure();
        assertEquals(0L, cache.getLong("key_music_expires"));
    }

    @Test
    public void loadFetchesFromTheServerCachesAndResetsTheExpiryWhenItIsGone() throws Exception {
        writeMp3(folder.newFile("Morning.mp3"), 3);
        writeMp3(folder.newFile("Night Drive.mp3"), 2);
        server = new MusicListServer(folder.getRoot()).start(0);
        // The list reads its URL from the "settings" preference music_list_url, so this points it
        // at the local server.
        context.getSharedPreferences("settings", 0).edit().putString("music_list_url", server.listUrl()).commit();

        awaitLoad();
        assertEquals(2, list.musicList.size());
        assertEquals("Morning", list.musicList.get(0).name);
        assertEquals(3000L, list.musicList.get(0).duration);
        // The space in the file name is percent-encoded in the media URL.
        assertEquals(server.baseUrl() + "Night%20Drive.mp3", list.musicList.get(1).url);
        // A successful fetch sets an expiry in the future and caches the body.
        assertTrue(cache.getLong("key_music_expires") > System.currentTimeMillis());
        assertTrue(cache.getString("key_music_json").contains("Night Drive"));

        // expired and the server gone: the expiry is reset and the list stays empty
        server.stop();
        server = null;
        // An expiry of 1 ms is long past, which forces a refetch against the stopped server.
        cache.putLong(context, "key_music_expires", 1L);
        list.musicList.clear();
        awaitLoad();
        assertEquals(0, list.musicList.size());
        assertEquals(0L, cache.getLong("key_music_expires"));
    }

    void awaitLoad() throws InterruptedException {
        // An array is used so the lambda can set the flag.
        boolean[] done = {false};
        list.load(context, () -> done[0] = true);
        // Waits up to 200 × 25 ms = 5 s, idling the main looper each time, so a callback posted to
        // the main thread can run.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("list loaded", done[0]);
    }

    /**
     * An MPEG-1 Layer III frame header at 128 kbit/s followed by silence of the given length.
     */
    static void writeMp3(File file, int seconds) throws IOException {
        // At 128 kbit/s a second of audio takes 128000 / 8 = 16000 bytes, so the file's length
        // sets the duration that is read back (3 s gives 3000 ms).
        byte[] data = new byte[seconds * 16000];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xfb;
        data[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
