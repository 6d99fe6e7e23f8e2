package com.video.editor.effect.cut.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.view.SingleView;

import java.util.Collections;

import app.music.player.VideoPlayer;

/**
 * Drag to reorder the EDIT panel's clip strip (the drag is started by SingleAdapter on the
 * selected clip). Each step swaps the strip's list; when the drag ends the new order is written to
 * the editor's media list and player, and the timeline is rebuilt.
 */
public class SingleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public final SingleView single;
    public boolean moved;

    public SingleItemTouchHelperCallback(SingleView single) {
        this.single = single;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < 0 || to < 0 || from >= single.mediaList.size() || to >= single.mediaList.size()) {
            return false;
        }
        Collections.swap(single.mediaList, from, to);
        // The selection travels with the dragged clip.
        if (single.selectedIndex == from) {
            single.selectedIndex = to;
        } else if (single.selectedIndex == to) {
            single.selectedIndex = from;
        }
        if (single.mediaAdapter != null) {
            single.mediaAdapter.selectedPosition = single.selectedIndex;
        }
        recyclerView.getAdapter().notifyItemMoved(from, to);
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            moved = false;
            applyOrder();
        }
    }

    /**
     * Writes the strip's order to the editor and rebuilds its timeline on the selected clip.
     */
    public void applyOrder() {
        if (!(single.listener instanceof VideoMainActivity)) {
            return;
        }
        VideoMainActivity activity = (VideoMainActivity) single.listener;
        activity.mediaList.clear();
        activity.mediaList.addAll(single.mediaList);
        VideoPlayer editor = activity.editor;
        if (editor != null) {
            editor.releaseTracks(editor.tracks);
            synchronized (editor) {
                editor.media.clear();
                editor.media.addAll(single.mediaList);
                editor.recalculateDuration();
            }
        }
        BaseMedia selected = single.selectedIndex >= 0 && single.selectedIndex < single.mediaList.size()
                ? single.mediaList.get(single.selectedIndex) : null;
        activity.onMediaChanged(selected);
    }
}
