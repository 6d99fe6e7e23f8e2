/*
 * Shows the picked media in user order, each cell with a thumbnail, a duration for videos and a
 * close button. A thumbnail tap casts the listener to SelectPickerCallback and passes the item to
 * MediaPickerActivity.checkItemSelected. A close tap lowers the shared item's selectCount and
 * removes the row at its current position. It then refreshes the activity's selection UI and
 * redraws the image, video and all tabs so their masks and counts match. The lock and items list
 * are shared with SelectItemTouchHelperCallback, which reorders items by drag.
 */
package com.video.editor.effect.cut.picker.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.folder.MediaItem;

import app.picker.listener.SelectPickerCallback;

import com.bumptech.glide.Glide;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.picker.MediaPickerActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerSelectAdapter extends RecyclerView.Adapter {
    /**
     * The click handlers cast a non-null listener to SelectPickerCallback, so it must be of that
     * type.
     */
    public SelectActionListener listener;
    public Context context;
    /**
     * The list order is the order shown. Drags in SelectItemTouchHelperCallback swap entries in
     * place.
     */
    public List<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Taken here and by SelectItemTouchHelperCallback.onMove so reads and swaps of items do not
     * interleave.
     */
    public Object lock = new Object();

    public interface SelectActionListener {
    }

    public MediaPickerSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        synchronized (lock) {
            return items != null ? items.size() : 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        synchronized (lock) {
            SelectItemHolder itemHolder = (SelectItemHolder) holder;
            // An out-of-range position binds null, which clears the thumbnail and hides the close
            // button and duration.
            itemHolder.bind(position >= 0 && position < items.size() ? items.get(position) : null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载资源
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.ly_media_picker_select_item, parent, false);
        return new SelectItemHolder(view);
    }

    public class SelectItemHolder extends RecyclerView.ViewHolder {

        public MediaItem item = null;
        public ImageView thumbView;
        public TextView durationView;
        public ImageView closeView;

        public SelectItemHolder(@NonNull View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.imgView);
            durationView = itemView.findViewById(R.id.durationTxtView);
            closeView = itemView.findViewById(R.id.closeImgView);

            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectActionListener l = getOuter().listener;
                    if (l != null) {
                        // item may be null when the holder was bound past the end of the list.
                        MediaPickerActivity.checkItemSelected((((SelectPickerCallback) l).activity), item);
                    }
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // selectCount is changed on the shared MediaItem. The tab adapters read it
                        // on bind, which is why they are all refreshed below.
                        item.selectCount--;
                    }
                    // getAdapterPosition returns -1 when the holder has no current position.
                    // removeItem ignores that value.
                    getOuter().removeItem(getAdapterPosition());
                    SelectActionListener l = getOuter().listener;
                    if (l != null) {
                        MediaPickerActivity activity = ((SelectPickerCallback) l).activity;
                        // The selection UI is refreshed before the tab adapters redraw their cells
                        // from the updated selectCount values.
                        MediaPickerActivity.refreshSelectionUi(activity);
                        RecyclerView.Adapter imageAdapter = activity.imageAdapter;
                        if (imageAdapter != null) {
                            imageAdapter.notifyDataSetChanged();
                        }
                        RecyclerView.Adapter videoAdapter = activity.videoAdapter;
                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                        RecyclerView.Adapter thirdTabAdapter = activity.allAdapter;
                        if (thirdTabAdapter != null) {
                            thirdTabAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        final MediaPickerSelectAdapter getOuter() {
            return MediaPickerSelectAdapter.this;
        }

        public void bind(MediaItem item) {
            this.item = item;
            if (item != null) {
                Glide.with(context).load(item.uri).into(thumbView);
                closeView.setVisibility(View.VISIBLE);
                if (item.isVideo) {
                    durationView.setVisibility(View.VISIBLE);
                    // Same rule as the tab cells. For example, an item of 31500 ms trimmed with
                    // trimStart 2000 and trimEnd -1 gives 29500 ms. That truncates to 29 seconds,
                    // shown as "00:29".
                    long duration = item.duration;
                    if(item.trimmed) {
                        // a trim end of -1 means the clip runs to its original end
                        if (item.trimEnd == -1) {
                            duration -= item.trimStart;
                        } else {
                            duration = item.trimEnd - item.trimStart;
                        }
                    }
                    float totalSeconds = duration / 1000f;
                    String durationStr;
                    int second = ((int) totalSeconds) % 60;
                    int minute = (int) (totalSeconds / 60f);
                    // A length under one whole second would read "00:00" and is shown as "00:01"
                    // instead.
                    if (minute == 0 && second == 0) {
                        durationStr = "00:01";
                    } else if (minute < 10) {
                        durationStr = String.format("0%d:%02d", minute, second);
                    } else {
                        durationStr = String.format("%d:%02d", minute, second);
                    }
                    durationView.setText(durationStr);
                } else {
                    durationView.setVisibility(View.INVISIBLE);
                }
            } else {
                thumbView.setImageBitmap(null);
                durationView.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Out-of-range positions, -1 included, are ignored. notifyItemRemoved updates just that row,
     * and later rows move up one place.
     */
    public void removeItem(int position) {
        synchronized (lock) {
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }
}
