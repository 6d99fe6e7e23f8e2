/*
 * Lets the user reorder the selection strip by long-press dragging a cell in any of four
 * directions. Swiping is turned off. The dragged cell is drawn at 1.2 times its size while held.
 * Its size is reset after each move and when the drag ends. Each onMove swaps the two positions in
 * the adapter's list under the adapter's lock.
 */
package com.video.editor.effect.cut.picker.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class SelectItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public MediaPickerSelectAdapter adapter;

    public SelectItemTouchHelperCallback(MediaPickerSelectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Any state other than idle scales the cell up. With swiping disabled, that state is a
        // drag.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // enlarge the item while it is being dragged
            viewHolder.itemView.setScaleX(1.2F);
            viewHolder.itemView.setScaleY(1.2F);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The scale is reset only when RecyclerView is not computing layout.
        if (!recyclerView.isComputingLayout()) {
            viewHolder.itemView.setScaleX(1.0F);
            viewHolder.itemView.setScaleY(1.0F);
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        synchronized (adapter.lock) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // ItemTouchHelper calls onMove as the dragged cell crosses each neighbour. Swapping
            // one step at a time therefore moves it; for example, a drag from 0 to 2 swaps 0 with
            // 1, then 1 with 2.
            if (from < adapter.items.size() && to < adapter.items.size()) {
                Collections.swap(adapter.items, from, to);
                adapter.notifyItemMoved(from, to);
            }
            // Sets the source back to normal size right after a move, even though
            // onSelectedChanged enlarged it.
            source.itemView.setScaleX(1.0F);
            source.itemView.setScaleY(1.0F);
            // True is returned even when the bounds check skipped the swap.
            return true;
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
