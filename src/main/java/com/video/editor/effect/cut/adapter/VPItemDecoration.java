package com.video.editor.effect.cut.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Timeline spacing: half a screen before the first clip and after the last one, so that either
 * end can reach the centre line, and a pointer-wide gap after every clip.
 */
public class VPItemDecoration extends RecyclerView.ItemDecoration {
    public final int halfScreenWidth;
    public final int pointer;

    public VPItemDecoration(int halfScreenWidth, int pointer) {
        this.halfScreenWidth = halfScreenWidth;
        this.pointer = pointer;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.left = position == 0 ? halfScreenWidth : 0;
        outRect.right = position == count - 1 ? halfScreenWidth : pointer;
    }
}
