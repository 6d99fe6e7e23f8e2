/*
 * Lets a finished download refresh its music list row. Each result is matched to the row through
 * tag, whose taskKey must equal the task key, and the holder's adapter item is then redrawn. Both
 * methods take the DownloadCallback class lock, which DownloadRunnable's progress updates also
 * take, so the key check and the row update happen as one step with respect to them.
 */
package music.download;

import android.text.TextUtils;

import com.video.editor.effect.cut.music.MusicOpAdapter;
import com.video.editor.effect.cut.music.MusicOpAdapter.MusicOpViewHolder.ItemDownloadTag;

public class DownloadCallback {

    public DownloadListener tag;
    public DownloadCallback(DownloadListener tag) {
        this.tag = tag;
    }

    public void onDownloadSuccess(DownloadManager.DownloadTask entry) {
        synchronized (DownloadCallback.class) {
            // Only an ItemDownloadTag whose taskKey is the task key can pass here, because tag is
            // then cast to ItemDownloadTag.
            if (tag != null && tag.taskKey instanceof String) {
                if (TextUtils.equals(entry.key, (String) tag.taskKey)) {
                    ItemDownloadTag itemDownloadTag = (ItemDownloadTag) tag;
                    MusicOpAdapter.MusicOpViewHolder musicHolderItem = itemDownloadTag.holder;
                    musicHolderItem.adapter.notifyItemChanged(musicHolderItem.getAdapterPosition());
                    // Clearing tag makes the callback one-shot: any later success or error for it
                    // fails the null check and touches no row.
                    tag = null;
                }
            }
        }
    }

    /**
     * Follows the same path as onDownloadSuccess: a matching key redraws the row and clears tag.
     */
    public void onDownloadError(DownloadManager.DownloadTask entry) {
        synchronized (DownloadCallback.class) {
            if (tag != null && tag.taskKey instanceof String) {
                if (TextUtils.equals(entry.key, (String) tag.taskKey)) {
                    ItemDownloadTag itemDownloadTag = (ItemDownloadTag) tag;
                    MusicOpAdapter.MusicOpViewHolder musicHolderItem = itemDownloadTag.holder;
                    musicHolderItem.adapter.notifyItemChanged(musicHolderItem.getAdapterPosition());
                    tag = null;
                }
            }
        }

    }
}
