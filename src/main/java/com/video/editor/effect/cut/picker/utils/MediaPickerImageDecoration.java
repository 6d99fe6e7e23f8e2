package com.video.editor.effect.cut.picker.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves bottomPx of space under the last row of a grid, so the last items can scroll clear of the
 * selection panel that covers the bottom of the screen.
 */
public class MediaPickerImageDecoration extends RecyclerView.ItemDecoration {
    public final int bottomPx;

    public MediaPickerImageDecoration(int bottomPx) {
        this.bottomPx = bottomPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int span = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // Items of the last row: the positions from the start of that row to the end.
        int lastRowStart = count - 1 - (count - 1) % span;
        if (position != RecyclerView.NO_POSITION && position >= lastRowStart) {
            outRect.bottom = bottomPx;
        }
    }
}
