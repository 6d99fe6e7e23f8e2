/*
 * Tests the editor's music features. setUp clears the static singletons that hold music-list,
 * download and local-music state, serves two MP3s from a local MusicListServer, points the saved
 * music list URL at that server, and opens the editor on a single 30 s photo. Helpers open the
 * MUSIC panel, make device songs, and send touch events to the music lane (the activity's
 * musicTrack). The tests cover listing, downloading and adding songs, moving lane items between
 * rows and in time, adjusting or deleting a track, and the limit of three rows. Much of this work
 * finishes on other threads, so await polls while it drains the main looper.
 */
package com.video.editor.effect.cut.music;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.VPAdapter;
import com.video.editor.effect.cut.adapter.MusicListAdapter;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.view.MusicClipView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.filter.util.JsonCache;
import editor.timeline.MusicItem;
import music.LocalMusicProvider;
import music.MusicDownloader;
import music.RemoteMusicList;
import music.download.DownloadManager;
import music.download.DownloadRunnable;
import standin.MediaPlayerStandIn;
import standin.MediaStoreStandIn;
import stubs.MusicListServer;

import static com.video.editor.effect.cut.EditorTestMedia.idle;
import static com.video.editor.effect.cut.EditorTestMedia.image;
import static com.video.editor.effect.cut.EditorTestMedia.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music jobs of the editor, through its MUSIC panel, the device-music panel and the lane.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {
    /**
     * Holds the server's songs and the device songs for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MusicListServer server;
    VideoMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // These static instances would otherwise carry state from one test into the next, so each
        // test starts with all four cleared.
        JsonCache.instance = null;
        RemoteMusicList.instance = null;
        LocalMusicProvider.instance = null;
        DownloadManager.instance = null;
        MediaPlayerStandIn.install();
        File songs = folder.newFolder("server");
        // At 16000 bytes per second, these two files last 3 s and 2 s.
        writeMp3(new File(songs, "Morning.mp3"), 3);
        writeMp3(new File(songs, "Night Drive.mp3"), 2);
        server = new MusicListServer(songs).start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("music_list_url", server.listUrl()).commit();
        // A 30 s photo gives enough timeline for three 5 s tracks in the row-limit test.
        activity = open(image("photo.png", 30000));
    }

    @After
    public void tearDown() {
        // Stops the server after each test, so each test starts its own.
        server.stop();
    }

    /**
     * An MPEG-1 Layer III stream at 128 kbit/s: one frame header, then noise.
     */
    static void writeMp3(File file, int seconds) throws Exception {
        // 128 kbit/s is 16000 bytes per second, so the file length sets the duration in seconds.
        byte[] data = new byte[seconds * 16000];
        // The filler starts at index 3 so it does not touch the header bytes that follow; it
        // varies with the index, so the bytes are not constant.
        for (int i = 3; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xfb;
        data[2] = (byte) 0x90;
        data[3] = 0;
        Files.write(file.toPath(), data);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls at most 400 times, 25 ms apart, about 10 s in all, draining the main looper each
        // time, and then asserts the condition once more with the given message.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so only the view's own copy of it, if any, remains
        // in use.
        event.recycle();
    }

    RecyclerView openMusicList() throws InterruptedException {
        activity.findViewById(R.id.item_music).performClick();
        RecyclerView list = activity.musicView.findViewById(R.id.music_l_r);
        // Three rows are expected: Local first, then the server's two tracks. The wait also
        // requires three laid-out children, so row() does not return null.
        await("online tracks listed", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return list;
    }

    static MusicOpAdapter.MusicOpViewHolder row(RecyclerView list, int position) {
        return (MusicOpAdapter.MusicOpViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    MusicMedia deviceSong(String name, int seconds) throws Exception {
        File file = new File(folder.getRoot(), name + ".mp3");
        writeMp3(file, seconds);
        MusicMedia media = new MusicMedia();
        media.name = name;
        media.path = file.getPath();
        media.duration = seconds * 1000L;
        // The type is given as 36 here; the other fields come from the file that was just written.
        media.type = 36;
        return media;
    }

    /**
     * A tap on the middle of the lane item's box.
     */
    void tapOnLane(MusicItem item) {
        // 5 px inside the item's top-left corner lands inside its box.
        float x = item.x + 5;
        float y = item.y + 5;
        touch(activity.musicTrack, MotionEvent.ACTION_DOWN, x, y);
        touch(activity.musicTrack, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void musicListShowsLocalThenTheServersTracks() throws Exception {
        RecyclerView list = openMusicList();
        assertTrue(activity.musicView.isShown());
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((TextView) row(list, i).itemView.findViewById(R.id.music_txt)).getText().toString();
        }
        assertArrayEquals(new String[]{"Local", "Morning", "Night Drive"}, titles);
    }

    @Test
    public void onlineTrackDownloadsOnceThenIsAddedAtThePlayhead() throws Exception {
        RecyclerView list = openMusicList();
        MusicOpAdapter.MusicOpViewHolder row = row(list, 1);
        row.cover.performClick();
        // The download path is rebuilt from a new MusicDownloader's musicDir, so the check does
        // not depend on a path kept in the activity.
        File mp3 = new File(new MusicDownloader(activity).musicDir, "Morning.mp3");
        await("downloaded", mp3::exists);
        assertArrayEquals(Files.readAllBytes(new File(server.folder, "Morning.mp3").toPath()), Files.readAllBytes(mp3.toPath()));
        // The row that was captured is checked right after the file appears; the ring is looked up
        // again through row() because the list may have rebound its rows.
        assertEquals(100, row.progress.progress);
        await("ring hidden", () -> row(list, 1).progressContainer.getVisibility() == View.GONE);
        // The first tap only downloads the track and adds nothing to the lane.
        assertEquals(0, activity.musicTrack.getCount());

        activity.editor.seekTo(4000);
        // The second tap adds the downloaded track at the playhead: start 4000 ms, end 4000 + 3000
        // = 7000 ms.
        row(list, 1).cover.performClick();
        idle();
        assertNull(activity.musicView);
        assertEquals(1, activity.musicTrack.getCount());
        MusicItem item = activity.musicTrack.items.get(0);
        assertEquals("Morning", item.music.name);
        assertEquals(mp3.getPath(), item.music.path);
        assertEquals(4000L, item.start);
        assertEquals(7000L, item.end);
        assertTrue(activity.editor.musicPlayers.players.containsKey(item.music));
    }

    @Test
    public void downloadThatCannotReachItsFolderEndsInErrorNotCompleted() {
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask("Morning");
        // run() is called on the test thread, so the task's status is final once it returns. The
        // target folder "gone" is never created.
        new DownloadRunnable(activity, task, server.baseUrl() + "Morning.mp3", new File(folder.getRoot(), "Morning.tmp").getPath(),
                new File(folder.getRoot(), "gone/Morning.mp3").getPath()).run();
        idle();
        assertEquals(DownloadManager.DOWNLOAD_STATUS_ERROR, task.status);
    }

    @Test
    public void localSongsListPreviewAndNextAddsTheSong() throws Exception {
        File device = folder.newFolder("device", "Music");
        writeMp3(new File(device, "Rain.mp3"), 4);
        // Registering the folder's parent makes Rain.mp3 the only device song.
        MediaStoreStandIn.register(device.getParentFile());
        RecyclerView list = openMusicList();
        row(list, 0).cover.performClick();
        await("device songs listed", () -> activity.localMusic != null && activity.localMusic.isShown()
                && ((RecyclerView) activity.localMusic.findViewById(R.id.music_local_list)).getChildCount() == 1);
        RecyclerView songs = activity.localMusic.findViewById(R.id.music_local_list);
        MusicListAdapter.MusicHolder song = (MusicListAdapter.MusicHolder) songs.findViewHolderForAdapterPosition(0);
        assertEquals("Rain", song.titleView.getText().toString());
        assertEquals("00:04", song.infoView.getText().toString());

        song.itemView.performClick();
        idle();
        MusicListAdapter adapter = (MusicListAdapter) songs.getAdapter();
        assertTrue(adapter.player.isPlaying());
        // The tap starts a preview and marks position 0 as selected.
        assertEquals(0, ((MusicLocal) activity.localMusic).selectedPosition);

        activity.localMusic.findViewById(R.id.a_btn_next).performClick();
        idle();
        // Next adds the song, closes the local list, and releases the preview player, which leaves
        // adapter.player null.
        assertNull(activity.localMusic);
        assertNull(adapter.player);
        MusicItem item = activity.musicTrack.items.get(0);
        assertEquals("Rain", item.music.name);
        assertEquals(4000L, item.music.duration);
        assertEquals(4000L, item.end - item.start);
    }

    /**
     * Long-press on the item's box, then drag by dx px to the row at y; answers whether the lane
     * showed the item as droppable there.
     */
    boolean dragOnLane(MusicItem item, float dx, float y) {
        float x = item.x + 5;
        touch(activity.musicTrack, MotionEvent.ACTION_DOWN, x, item.y + 5);
        // Holding the press for 1000 ms of looper time counts as a long press, which selects the
        // item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(item, activity.musicTrack.selectedItem);
        touch(activity.musicTrack, MotionEvent.ACTION_MOVE, x + dx, y);
        // dropped is read before the up event, so the result reflects the lane's state during the
        // move.
        boolean droppable = activity.musicTrack.dropped;
        touch(activity.musicTrack, MotionEvent.ACTION_UP, x + dx, y);
        idle();
        return droppable;
    }

    @Test
    public void laneDragMovesTheTrackInTimeAndRowAndRefusesAnOverlap() throws Exception {
        // A goes on at 0 ms (0–5000). After the seek, B goes on at 2000 ms (2000–7000), and
        // because A holds that time on the bottom row, B is placed on the middle row.
        activity.addMusic(deviceSong("A", 5));
        idle();
        activity.editor.seekTo(2000);
        activity.addMusic(deviceSong("B", 5));
        idle();
        MusicItem a = activity.musicTrack.items.get(0);
        MusicItem b = activity.musicTrack.items.get(1);
        float bottom = a.y;
        float middle = b.y;
        assertTrue(activity.musicTrack.bottomItems.contains(a));
        assertTrue(activity.musicTrack.middleItems.contains(b));
        assertEquals(7000L, b.end);

        // B down onto A's row, where A covers its time: refused, B goes back
        assertFalse(dragOnLane(b, 0, bottom + 5));
        assertEquals(middle, b.y, 0f);
        assertEquals(2000L, b.start);
        assertEquals(2000L, b.music.startTime);
        assertEquals(VPAdapter.durationToWidth(2000), b.x - a.x, 0.01f);
        assertTrue(activity.musicTrack.middleItems.contains(b));

        // A one unit (3 s) later onto the empty top row
        assertTrue(dragOnLane(a, VPAdapter.unitWidth, 5));
        assertEquals(0f, a.y, 0f);
        assertEquals(3000L, a.start);
        assertEquals(8000L, a.end);
        assertEquals(3000L, a.music.startTime);
        assertEquals(VPAdapter.durationToWidth(1000), a.x - b.x, 0.01f);
        assertTrue(activity.musicTrack.topItems.contains(a));
        assertFalse(activity.musicTrack.bottomItems.contains(a));
        // the clips under the lane took no part: no clip opened, the playhead stayed
        assertNull(activity.singleView);
        assertEquals(2000L, activity.editor.position);

        // a plain swipe on the lane scrolls the timeline and ends its scroll
        RecyclerView timeline = activity.findViewById(R.id.vp_rv);
        // The swipe at y = 90 starts away from both items, so it scrolls the timeline rather than
        // selecting an item.
        touch(activity.musicTrack, MotionEvent.ACTION_DOWN, 300, 90);
        touch(activity.musicTrack, MotionEvent.ACTION_MOVE, 250, 90);
        touch(activity.musicTrack, MotionEvent.ACTION_MOVE, 200, 90);
        touch(activity.musicTrack, MotionEvent.ACTION_UP, 200, 90);
        idle();
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, timeline.getScrollState());
        // Moving the finger left by 100 px advances the timeline, so the playhead is past 2000 ms.
        assertTrue(activity.editor.position > 2000);
    }

    @Test
    public void adjustChangesRangeAndVolumeAndDeleteRemovesTheTrack() throws Exception {
        activity.addMusic(deviceSong("Waves", 8));
        idle();
        MusicItem item = activity.musicTrack.items.get(0);
        MusicMedia media = item.music;

        // Tapping an existing item opens the music panel in adjust mode, not the list, and opens
        // no clip.
        tapOnLane(item);
        MusicView panel = activity.musicView;
        assertNull(activity.singleView);
        assertEquals(View.VISIBLE, panel.adjustView.getVisibility());
        assertEquals(View.GONE, panel.listView.getVisibility());
        MusicClipView clip = panel.clipView;
        await("clip bar laid out", () -> clip.getWidth() > 0 && clip.handleWidth > 0);
        // The drag range is the bar's width minus both handles; the ratios are measured along it.
        int range = clip.getWidth() - 2 * clip.handleWidth;
        // right handle to the middle, left handle to a quarter
        touch(clip, MotionEvent.ACTION_DOWN, clip.rightPos + clip.handleWidth / 2f, 5);
        touch(clip, MotionEvent.ACTION_MOVE, clip.handleWidth + range * 0.5f, 5);
        touch(clip, MotionEvent.ACTION_UP, clip.handleWidth + range * 0.5f, 5);
        // The left handle is then moved to a quarter of the range, which gives a start ratio of
        // about 0.25.
        touch(clip, MotionEvent.ACTION_DOWN, clip.handleWidth / 2f, 5);
        touch(clip, MotionEvent.ACTION_MOVE, range * 0.25f, 5);
        touch(clip, MotionEvent.ACTION_UP, range * 0.25f, 5);
        assertEquals(0.25f, panel.startRatio, 0.02f);
        assertEquals(0.5f, panel.endRatio, 0.02f);
        SeekBar volume = panel.findViewById(R.id.m_volume_seekbar);
        // A tap at 40% of the bar's width should set the progress somewhere between 20 and 60.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() * 0.4f, volume.getHeight() / 2f);
        touch(volume, MotionEvent.ACTION_UP, volume.getWidth() * 0.4f, volume.getHeight() / 2f);
        assertTrue(volume.getProgress() > 20 && volume.getProgress() < 60);

        panel.findViewById(R.id.music_e_sure).performClick();
        idle();
        assertNull(activity.musicView);
        // Confirming writes the settings back to the same MusicMedia object: volume = progress /
        // 100, and trims = ratio × 8000, so 0.25 and 0.5 give about 2000 and 4000 ms.
        assertEquals(volume.getProgress() / 100f, media.volume, 0.001f);
        assertEquals((long) (panel.startRatio * 8000), media.trimStart);
        assertEquals((long) (panel.endRatio * 8000), media.trimEnd);
        // The item's end is moved to match the trimmed duration.
        assertEquals(item.start + media.getDuration(), item.end);

        tapOnLane(item);
        activity.musicView.findViewById(R.id.music_delete).performClick();
        idle();
        assertEquals(0, activity.musicTrack.getCount());
        // Deleting removes the track's player as well as its lane item.
        assertFalse(activity.editor.musicPlayers.players.containsKey(media));
    }

    @Test
    public void noRoomOnTheLaneToastsAndAddsNothing() throws Exception {
        MusicMedia song = deviceSong("Loop", 5);
        // Each add is at playhead 0, so the song's 0–5000 ms fills the bottom, middle and top rows
        // in turn.
        for (int i = 0; i < 3; i++) {
            activity.addMusic(song);
            idle();
        }
        assertEquals(3, activity.musicTrack.getCount());
        assertEquals(1, activity.musicTrack.bottomItems.size());
        assertEquals(1, activity.musicTrack.middleItems.size());
        assertEquals(1, activity.musicTrack.topItems.size());

        // With all three rows covering 0–5000 ms, a fourth add finds no place, shows the toast,
        // and adds neither an item nor a player.
        activity.addMusic(song);
        idle();
        assertEquals("No suitable add location was found", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.musicTrack.getCount());
        assertEquals(3, activity.editor.musicPlayers.players.size());
    }
}
