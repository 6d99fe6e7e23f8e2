/*
 * Shows a row of crop-ratio icons, one per CROP value, and keeps at most one of them marked
 * selected. A tap reports the chosen aspect ratio to the listener and moves the selection there.
 * findRatioIndex lets outside code select the entry matching a known ratio. The selection is held
 * in selectedPos and drawn by onBindViewHolder through the icon's selected state, so each change
 * notifies both the old and the new position.
 */
package com.video.editor.effect.cut.crop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.mainvideo.R;

public class CropAdapter extends RecyclerView.Adapter {

    public int itemSize = -1;
    public CROP[] crops = CROP.values();

    public int selectedPos = -1;
    public CropRatioListener listener;

    /**
     * Matches within 0.01 of w / h: a ratio of 0.75 selects C34, as 0.675 / 0.9 = 0.75, while 1.2
     * matches no entry and falls back to FREE at 0; returns the index chosen.
     */
    public int findRatioIndex(float ratio) {
        // the old selection is rebound so that only the new one shows as selected
        notifyItemChanged(selectedPos);
        selectedPos = -1;
        // index 0 is the free ratio, so matching starts at 1
        for (int i = 1; i < crops.length; i++) {
            // If several entries matched, the last match would stay selected, since each match
            // overwrites selectedPos.
            if (Math.abs(crops[i].w / crops[i].h - ratio) < 0.01f) {
                selectedPos = i;
                notifyItemChanged(i);
            }
        }
        if (selectedPos == -1) {
            selectedPos = 0;
            notifyItemChanged(0);
        }
        return selectedPos;
    }

    @NonNull
    public CropViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new CropViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_crop_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return crops.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CropViewHolder cropViewHolder = (CropViewHolder) holder;
        if (itemSize == -1) {
            itemSize = FilterUtils.dpToPx(cropViewHolder.itemView.getContext(), 45.0f);
        }

        CROP crop = crops[position];


        cropViewHolder.cropIcon.setImageResource(crop.resId);

        // The selected state must be set in both branches, because a recycled holder keeps the
        // state of its last bind.
        if (selectedPos == position) {
            cropViewHolder.cropIcon.setSelected(true);
        } else {
            cropViewHolder.cropIcon.setSelected(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public interface CropRatioListener {
        void onRatioChanged(float ratio);
    }

    public enum CROP {
        /**
         * Only w / h is used, e.g. C169 gives 0.9 / 0.50625 ≈ 1.778; FREE's w and h give no ratio
         * here, since position 0 reports -1 and matching skips it.
         */
        FREE(R.drawable.d_crop_free, 0.9f, 0.72f),
        C11(R.drawable.d_crop_c11, 0.8f, 0.8f),

        C12(R.drawable.d_crop_c12, 0.4f, 0.8f),

        C21(R.drawable.d_crop_c21, 0.8f, 0.4f),

        C34(R.drawable.d_crop_c34, 0.675f, 0.9f),

        C43(R.drawable.d_crop_c43, 0.9f, 0.675f),

        C45(R.drawable.d_crop_c35, 0.54f, 0.9f),

        C54(R.drawable.d_crop_c53, 0.9f, 0.54f),

        C169(R.drawable.d_crop_c169, 0.9f, 0.50625f),

        C916(R.drawable.d_crop_c916, 0.50625f, 0.9f),
        ;


        public int resId;
        public float w;
        public float h;

        CROP(int resId, float w, float h) {
            this.resId = resId;
            this.w = w;
            this.h = h;
        }
    }

    public class CropViewHolder extends RecyclerView.ViewHolder {

        public ImageView cropIcon;

        public CropViewHolder(@NonNull View itemView) {
            super(itemView);

            cropIcon = itemView.findViewById(R.id.item_crop_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = CropViewHolder.this.getAdapterPosition();
                    if (position >= 0 && position < crops.length && listener != null) {
                        if (position == 0) {
                            // -1 stands for the free crop with no fixed ratio.
                            listener.onRatioChanged(-1);
                        } else {
                            listener.onRatioChanged(crops[position].w / crops[position].h);
                        }
                        // On the first tap oldSelect is -1, as nothing was selected before.
                        int oldSelect = selectedPos;
                        selectedPos = position;
                        notifyItemChanged(oldSelect);
                        notifyItemChanged(selectedPos);
                    }
                }
            });
        }
    }
}
