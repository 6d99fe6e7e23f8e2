/*
 * Shows one picker tab's media items as cells with a thumbnail, a duration label for videos and a
 * selection overlay. setItems copies the given list into the adapter's own list under lock, and
 * reads of that list take the same lock. Each ImageItemHolder keeps its bound MediaItem. A
 * thumbnail tap asks the listener's selectItem whether the item is now selected and updates the
 * mask and count at once. A tap on the cut icon passes the item to onCutClick. On bind, the
 * overlay is driven by the item's selectCount, so a notifyDataSetChanged shows counts changed
 * elsewhere.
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

import com.bumptech.glide.Glide;
import com.video.editor.effect.cut.mainvideo.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerImageAdapter extends RecyclerView.Adapter {
    /**
     * While null, both thumbnail and cut taps are ignored.
     */
    public ImageActionListener listener;

    public interface ImageActionListener {
        /**
         * Returns whether the item is selected after the tap. True shows the mask and the item's
         * selectCount.
         */
        boolean selectItem(MediaItem item);
        void onCutClick(MediaItem item);
    }

    public Context context;
    /**
     * The adapter's own list. setItems copies into it, so later changes to the caller's list are
     * not seen.
     */
    public List<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Guards items in setItems, getItemCount and onBindViewHolder.
     */
    public Object lock = new Object();

    public MediaPickerImageAdapter(Context context, int imageWidth, int left){
        this.context = context;
    }

    public void setItems(List<MediaItem> items){
        synchronized (lock) {
            // Clear then add. A null or empty argument leaves the tab empty. The refresh below
            // runs after the lock is released.
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        synchronized (lock) {
            return items != null ? items.size() : 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageItemHolder itemHolder = (ImageItemHolder) holder;
        synchronized (lock) {
            // An out-of-range position binds null, which hides the duration and the selection
            // overlay.
            itemHolder.bind(position >= 0 && position < items.size() ? items.get(position) : null);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载资源
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.ly_media_picker_img_item, parent, false);
        return new ImageItemHolder(view);
    }

    public class ImageItemHolder extends RecyclerView.ViewHolder{

        public MediaItem item = null;
        public ImageView thumbView;
        public TextView durationView;
        public ImageView cutView;
        public TextView countView;
        public View maskView;

        public ImageItemHolder(@NonNull View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.imgView);
            durationView = itemView.findViewById(R.id.durationTxtView);
            cutView = itemView.findViewById(R.id.cutImgView);
            countView = itemView.findViewById(R.id.selectView);
            maskView = itemView.findViewById(R.id.selectMaskView);

            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageActionListener l = getOuter().listener;
                    if (l != null) {
                        if (l.selectItem(item)) {
                            maskView.setVisibility(View.VISIBLE);
                            countView.setVisibility(View.VISIBLE);
                            // selectCount is read after selectItem returns, so any change the
                            // listener made to it is what gets shown.
                            countView.setText(String.valueOf(item.selectCount));
                        } else {
                            maskView.setVisibility(View.INVISIBLE);
                            countView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            cutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageActionListener l = getOuter().listener;
                    if (l != null) {
                        // item may be null if this holder was bound past the end of the list.
                        l.onCutClick(item);
                    }
                }
            });
        }

        final MediaPickerImageAdapter getOuter(){
            return MediaPickerImageAdapter.this;
        }

        public void bind(MediaItem item){
            this.item = item;
            if(item != null) {
                Glide.with(context).load(item.uri).into(thumbView);
                if (item.isVideo){
                    durationView.setVisibility(View.VISIBLE);
                    // Trimmed items show their trimmed length. For example, 90000 ms with
                    // trimStart 5000 and trimEnd -1 gives 85000, shown as "01:25". With trimEnd
                    // 65000 it gives 60000, shown as "01:00".
                    long duration = item.duration;
                    if(item.trimmed) {
                        // a trim end of -1 means the clip runs to its original end
                        if (item.trimEnd == -1) {
                            duration -= item.trimStart;
                        } else {
                            duration = item.trimEnd - item.trimStart;
                        }
                    }
                    // Seconds are truncated and taken modulo 60. For example, 754900 ms gives
                    // 754.9 s, so 12 minutes and 34 seconds, shown as "12:34" with no leading
                    // zero.
                    float totalSeconds = duration / 1000f;
                    String durationStr;
                    int second = ((int) totalSeconds) % 60;
                    int minute = (int) (totalSeconds / 60f);
                    // Anything shorter than one whole second, such as 400 ms, would read "00:00"
                    // and is shown as "00:01" instead.
                    if(minute == 0 && second == 0){
                        durationStr = "00:01";
                    } else if (minute < 10) {
                        durationStr = String.format("0%d:%02d", minute, second);
                    }else {
                        durationStr = String.format("%d:%02d", minute, second);
                    }
                    durationView.setText(durationStr);
                }else{
                    durationView.setVisibility(View.INVISIBLE);
                }
                // A selectCount above 0 marks the item as selected. The number shown is how many
                // times it was added.
                if(item.selectCount > 0){
                    maskView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(item.selectCount));
                }else{
                    countView.setVisibility(View.INVISIBLE);
                    maskView.setVisibility(View.INVISIBLE);
                }
            }else{
                // A null item clears the thumbnail and hides all overlays on the recycled cell.
                thumbView.setImageBitmap(null);
                durationView.setVisibility(View.INVISIBLE);
                countView.setVisibility(View.INVISIBLE);
                maskView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
