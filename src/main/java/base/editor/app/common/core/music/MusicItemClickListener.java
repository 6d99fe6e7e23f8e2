/*
 * Handles a tap by reading and changing the adapter's shared preview state: cursor,
 * playingPosition, player and progressTimer. A repeat tap on the playing row toggles the existing
 * player. Any other tap releases the old preview, marks the new row, and prepares a MediaPlayer
 * from that row's file path. The adapter's own item listener is told last in both cases.
 */
package base.editor.app.common.core.music;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;

import com.video.editor.effect.cut.adapter.MusicListAdapter;

/**
 * A tap on a device-music row: the row becomes the chosen one and its song plays as a preview; a
 * tap on the playing row pauses or resumes it.
 */
public class MusicItemClickListener implements View.OnClickListener {
    public final MusicListAdapter adapter;
    public final MusicListAdapter.MusicHolder holder;

    public MusicItemClickListener(MusicListAdapter adapter, MusicListAdapter.MusicHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // A negative position means the holder is no longer bound to a row, so the tap is ignored.
        int position = holder.getAdapterPosition();
        if (position < 0 || adapter.cursor == null) {
            return;
        }
        // After a failed preparation the player is null, so another tap on that row takes the else
        // branch and tries again.
        if (position == adapter.playingPosition && adapter.player != null) {
            if (adapter.player.isPlaying()) {
                adapter.player.pause();
            } else {
                adapter.player.start();
            }
            adapter.notifyItemChanged(position);
        } else {
            // Releases the old timer and player before playingPosition moves, so at most one
            // preview plays.
            stopPreview();
            int last = adapter.playingPosition;
            adapter.playingPosition = position;
            // last is -1 when no row was chosen yet; otherwise the old row is redrawn.
            if (last >= 0) {
                adapter.notifyItemChanged(last);
            }
            // The row position indexes the cursor directly, so the cursor must list songs in the
            // adapter's row order.
            adapter.cursor.moveToPosition(position);
            String path = adapter.cursor.getString(adapter.cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
                adapter.player = player;
                adapter.play(player);
            } catch (Exception e) {
                // A song that cannot be played can still be chosen.
                e.printStackTrace();
                // The row stays chosen because playingPosition is already set, but adapter.player
                // stays null after stopPreview.
                player.release();
                adapter.notifyItemChanged(position);
            }
        }
        // Reached for both branches and for unplayable songs; the AdapterView argument is passed
        // as null.
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(null, view, position, holder.getItemId());
        }
    }

    public void stopPreview() {
        if (adapter.progressTimer != null) {
            adapter.progressTimer.cancel();
            adapter.progressTimer = null;
        }
        if (adapter.player != null) {
            adapter.player.release();
            adapter.player = null;
        }
    }
}
