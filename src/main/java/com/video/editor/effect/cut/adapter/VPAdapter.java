/*
 * Lays out a timeline strip with one row per media item, each row filled with thumbnails that each
 * stand for 3000 ms of media. Pixel sizes come from the shared static unitWidth, computed once
 * from preview dimensions on the first thumbnail built. durationToWidth applies the same scale for
 * code outside the adapter. onBindViewHolder rebuilds a row's thumbnail views only when their
 * count or the duration changed, then has Glide load a frame into each one through
 * VideoFrameModel. A tap on a row casts the listener to VideoMainActivity and opens the
 * single-clip view for that position.
 */
package com.video.editor.effect.cut.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.util.VideoFrameModel;
import com.bumptech.glide.Glide;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;

import java.util.ArrayList;
import java.util.List;

public class VPAdapter extends RecyclerView.Adapter {

    // Milliseconds of media covered by one thumbnail
    private static final long MS_PER_THUMB = 3000L;

    /**
     * -1 marks it as not yet computed; the first thumbnail built sets it to 1.5 times the preview
     * height plus pointerHeight, and every adapter instance then shares it.
     */
    public static float unitWidth = -1;

    public static float pointerHeight;

    /**
     * With unitWidth 300, a 7500 ms clip maps to 7500 / 3000 * 300 = 750 px.
     */
    public static float durationToWidth(long duration) {
        return (duration / (float) MS_PER_THUMB) * unitWidth;
    }

    /**
     * Filled by copying the constructor list, so later adds or removes on the caller's list do not
     * show here.
     */
    public List<BaseMedia> mediaList = new ArrayList<>();

    public VPItemClickListener listener;

    public VPAdapter(List<BaseMedia> data) {
        if (data != null) {
            mediaList.addAll(data);
        }
    }

    @NonNull
    public VPViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new VPViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vp_item, parent, false));

    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VPViewHolder vpHolder = (VPViewHolder) holder;
        BaseMedia media = mediaList.get(position);
        if (media != null) {
            // Adding 0.999 before truncating rounds up any remainder of 3 ms or more: 7500 ms
            // gives 3.499, so 3 thumbnails, while exactly 6000 ms gives 2.999, so 2, and 0 ms
            // gives none.
            float rawCount = media.getDuration() / (float) MS_PER_THUMB + 0.999f;
            int count = (int) rawCount;

            new StringBuilder("media:").append(media.path)
                    .append("  duration:").append(media.getDuration())
                    .append("  rl:").append(rawCount)
                    .append("  count:").append(count).toString();

            // The existing views are reused when the count and the duration are unchanged, and are
            // rebuilt only when either differs, as the last width follows the duration.
            if (vpHolder.thumbViews == null || vpHolder.thumbViews.size() != count
                    || vpHolder.thumbDuration != media.getDuration()) {
                // Stored so a later bind with the same duration can keep these views.
                vpHolder.thumbDuration = media.getDuration();
                if (vpHolder.thumbViews != null) {
                    vpHolder.thumbViews.clear();
                    vpHolder.container.removeAllViews();
                } else {
                    vpHolder.thumbViews = new ArrayList<>();
                }
                for (int i = 0; i < count; i++) {
                    ImageView thumb = new ImageView(vpHolder.itemView.getContext());
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    float height = vpHolder.itemView.getContext().getResources().getDimension(R.dimen.preview_height);
                    // Runs only for the first thumbnail ever built, because both values are
                    // static.
                    if (unitWidth == -1) {
                        pointerHeight = vpHolder.itemView.getContext().getResources().getDimension(R.dimen.preview_pointer_height);
                        unitWidth = height * 1.5f + pointerHeight;
                    }
                    float w = unitWidth;
                    if (i == count - 1) {
                        // The last thumbnail covers only the leftover time: with unitWidth 300,
                        // pointerHeight 20 and 7500 ms, count is 3, interval 6000, left 1500, so w
                        // is 150 - 20 = 130 px.
                        long interval = MS_PER_THUMB * (count - 1);
                        long left = media.getDuration() - interval;
                        w = (int) (left / (float) MS_PER_THUMB * unitWidth) - pointerHeight;
                    }
                    // A leftover narrower than the pointer goes negative, e.g. 100 ms gives 10 -
                    // 20 = -10, so it is clamped to 1 px.
                    if (w <= 0) {
                        w = 1;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int) height);
                    vpHolder.container.addView(thumb, params);

                    vpHolder.thumbViews.add(thumb);
                }
            }

            if (vpHolder.thumbViews != null) {
                for (int i = 0; i < vpHolder.thumbViews.size(); i++) {
                    ImageView view = vpHolder.thumbViews.get(i);
                    // Each load gets the thumbnail index, the total count, unitWidth and this
                    // view's share of a full unit, which is 1 for full thumbnails and 130 / 300
                    // for the last one in the example above; into() replaces any earlier request
                    // on the reused view.
                    Glide.with(vpHolder.itemView.getContext())
                            .asBitmap()
                            .load(new VideoFrameModel(media,
                                    i,
                                    vpHolder.thumbViews.size(),
                                    (int) unitWidth,
                                    -1,
                                    view.getLayoutParams().width / (float) ((int) unitWidth)))
                            .into(view);
                }
            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public interface VPItemClickListener {
    }


    public class VPViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        /**
         * Null until the first bind of a non-null media item creates it.
         */
        public List<ImageView> thumbViews;
        // the duration that the thumbnail widths were sized for
        public long thumbDuration;

        public VPViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.vp_c);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = VPViewHolder.this.getAdapterPosition();
                    if (listener != null
                            && position >= 0 && position < mediaList.size()) {
                        ((VideoMainActivity) listener).showSingleView(position);
                    }
                }
            });
        }
    }
}
