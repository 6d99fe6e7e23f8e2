package base.editor.app.common.core.music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.video.editor.effect.cut.adapter.MusicListAdapter;

import java.util.TimerTask;

/**
 * Runs on the preview's Timer and moves the playing row's progress bar on the main thread.
 */
public class MusicProgressTask extends TimerTask {
    public final MusicListAdapter adapter;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MusicProgressTask(MusicListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        handler.post(() -> {
            MediaPlayer player = adapter.player;
            ProgressBar progressBar = adapter.progressBar;
            if (player == null || progressBar == null) {
                return;
            }
            try {
                progressBar.setMax(player.getDuration());
                progressBar.setProgress(player.getCurrentPosition());
            } catch (IllegalStateException e) {
                // released between the post and this run
            }
        });
    }
}
