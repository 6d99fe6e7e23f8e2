/*
 * Shows the project's clips as a strip of thumbnails, each with its duration and, for video clips,
 * a volume percentage, with one clip selected. A tap on another clip moves the selection and tells
 * the SingleView held in listener to update its selectedIndex and rebuild its function list. It
 * also asks the activity's VideoPlayer to jump to that clip. Touching the clip that is already
 * selected hands its holder to the SingleView's ItemTouchHelper to start a drag.
 */
package com.video.editor.effect.cut.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.VideoPlayer;
import app.filter.util.FilterUtils;
import app.filter.util.VideoFrameModel;
import com.bumptech.glide.Glide;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.view.SingleView;

import java.util.List;

public class SingleAdapter extends RecyclerView.Adapter {
    /**
     * The same list object the adapter was given. Its positions are the clip indexes passed to
     * jumpToMedia.
     */
    public List<BaseMedia> media;
    /**
     * Starts at 0, so the first clip shows as selected before any tap.
     */
    public int selectedPosition = 0;
    public SingleListener listener;

    public SingleAdapter(List<BaseMedia> media) {
        this.media = media;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SingleAdapterHolder singleAdapterHolder = (SingleAdapterHolder)holder;
        BaseMedia item = media.get(position);
        // A null entry returns early and leaves the recycled row as it was.
        if(item == null) return;

        Glide.with(singleAdapterHolder.itemView.getContext()).asBitmap().load(
                new VideoFrameModel(item, 1, 3, FilterUtils.dpToPx(singleAdapterHolder.itemView.getContext(), 70.0F),  -1)
        ).into(singleAdapterHolder.iconView);

        singleAdapterHolder.durationView.setText(FilterUtils.formatTime(item.getDuration()));

        if(item instanceof VideoMedia) {
            // Volume becomes a whole percent by truncation: 0.5 shows 50% and 0.257 shows 25%.
            int percent = (int)(((VideoMedia)item).volume*100.0F);

            singleAdapterHolder.percentView.setVisibility(View.VISIBLE);

            singleAdapterHolder.percentView.setText(percent + "%");
        } else {
            // Non-video clips hide the label, so a recycled row does not keep another clip's
            // percentage.
            singleAdapterHolder.percentView.setVisibility(View.GONE);
        }

        // setSelected lets the item's state drawables mark the selected clip.
        singleAdapterHolder.itemView.setSelected(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return media.size();
    }

    @NonNull
    public SingleAdapter.SingleAdapterHolder createHolder(@NonNull ViewGroup parent) {
        return new SingleAdapter.SingleAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_item, parent, false));
    }

    public class SingleAdapterHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView durationView;
        public TextView percentView;


        public SingleAdapterHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_s_iv);
            durationView = itemView.findViewById(R.id.item_s_d);
            percentView = itemView.findViewById(R.id.item_s_v);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Rejects -1 from getAdapterPosition and stale indexes past the end of media.
                    if(position < 0 || position >= media.size()) return;

                    if(position != selectedPosition) {
                        int previousPosition = selectedPosition;
                        selectedPosition = position;

                        // Both the old and the new rows are rebound, so only one shows as
                        // selected.
                        notifyItemChanged(previousPosition);
                        notifyItemChanged(selectedPosition);

                        if(listener != null) {
                            // listener must be a SingleView and its listener the
                            // VideoMainActivity, or the casts throw ClassCastException.
                            // selectedIndex is updated before setupFuncList runs.
                            SingleView singleView = (SingleView) listener;
                            singleView.selectedIndex = position;
                            singleView.setupFuncList();
                            SingleView.SingleListener selectListener = singleView.listener;
                            if(selectListener != null) {
                                // move playback to the chosen clip
                                VideoPlayer player = ((VideoMainActivity) selectListener).editor;
                                if(player != null) {
                                    player.jumpToMedia(position);
                                }
                            }
                        }
                    }
                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The position is read on every touch event, so a drag can begin with the
                    // first event of a touch on the selected row.
                    int position = getAdapterPosition();
                    SingleAdapterHolder holder = SingleAdapterHolder.this;

                    // only the selected item can be dragged to reorder
                    if(position == selectedPosition) {
                        if(listener != null) {
                            ItemTouchHelper touchHelper = ((SingleView) listener).itemTouchHelper;
                            if(touchHelper != null && holder != null) {
                                touchHelper.startDrag(holder);
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires for the same gesture. A touch on an unselected row therefore selects
                    // it, and a later touch can drag it.
                    return false;
                }
            });
        }
    }

    /**
     * Declares no methods. The holders cast listener to SingleView.
     */
    public interface SingleListener {
    }
}
