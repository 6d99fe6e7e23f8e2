/*
 * Lists the available GPU filters with thumbnails and applies the tapped one to the whole project.
 * initData builds the fixed list of display names and filter types, and the constructor highlights
 * the entry matching the current filter. onBindViewHolder draws each thumbnail and the highlight.
 * A tap on a new entry moves the highlight, then walks from listener (a FilterView) to its own
 * listener (the VideoMainActivity). From there it sets the filter on every clip in the activity's
 * mediaList, hands it to the renderer and forces a redraw when playback is stopped.
 */
package com.video.editor.effect.cut.adapter;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.editor.app.common.core.filter.FilterItem;
import app.music.player.VideoPlayer;
import video.render.VideoRenderer;
import base.editor.app.common.core.util.FilterModel;
import app.filter.util.FilterUtils;
import com.bumptech.glide.Glide;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.view.FilterView;
import com.video.editor.effect.cut.view.mImageView;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    public List<FilterItem> filters;
    /**
     * Defaults to 0, the unfiltered ORI entry. That entry also stays selected when the given type
     * is null or not in the list.
     */
    public int selectedIndex = 0;
    public FilterListener listener;

    public FilterAdapter(GPUFilterType filterType){
        filters = initData();
        if (null != filterType) {
            for (int i = 0; i < filters.size(); i++) {
                // GPUFilterType.XPRO2 appears twice, as C2 and C6. The first match wins, so that
                // type highlights C2 (index 2) here even if C6 was the entry tapped.
                if (filterType.equals(filters.get(i).type)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FilterHolder fHolder = (FilterHolder)holder;
        FilterItem item = filters.get(position);
        // A null entry returns early and leaves the recycled row showing whatever it last held.
        if(item == null) return;
        fHolder.titleView.setText(item.name);

        // Every row passes the same image path, and only the filter type changes between rows.
        Glide.with(fHolder.itemView.getContext()).asBitmap().load(new FilterModel(item.type, "filter/filterm.png")).into(fHolder.thumbView);
        if(selectedIndex == position) {
            fHolder.background.setBackgroundResource(R.drawable.filter_round_bg);
        } else {
            fHolder.background.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    /**
     * Builds 27 entries in display order. selectedIndex defaults to 0, so whatever sits first is
     * highlighted when no match is found.
     */
    private List<FilterItem> initData() {
        List<FilterItem> list = new ArrayList<>();
        list.add(new FilterItem("ORI", GPUFilterType.NOFILTER));
        list.add(new FilterItem("C1", GPUFilterType.LOFI));
        list.add(new FilterItem("C2", GPUFilterType.XPRO2));
        list.add(new FilterItem("C3", GPUFilterType.Y1977));
        list.add(new FilterItem("C4", GPUFilterType.EARLYBIRD));
        list.add(new FilterItem("C5", GPUFilterType.Y1970));
        list.add(new FilterItem("C6", GPUFilterType.XPRO2));
        list.add(new FilterItem("C7", GPUFilterType.Y1975));
        list.add(new FilterItem("C8", GPUFilterType.KELVIN));
        list.add(new FilterItem("C9", GPUFilterType.HEFE));
        list.add(new FilterItem("C10", GPUFilterType.TOASTER));
        list.add(new FilterItem("C11", GPUFilterType.BRANNAN));
        list.add(new FilterItem("C12", GPUFilterType.NASHVILLE));

        list.add(new FilterItem("B1", GPUFilterType.CHARMES));
        list.add(new FilterItem("B2", GPUFilterType.GINGHAM));
        list.add(new FilterItem("B3", GPUFilterType.WILLOW));
        list.add(new FilterItem("B4", GPUFilterType.ASHBY));
        list.add(new FilterItem("B6", GPUFilterType.CLARENDON));
        list.add(new FilterItem("B7", GPUFilterType.INKWELL));
        list.add(new FilterItem("B8", GPUFilterType.DOGPATCH));

        list.add(new FilterItem("V1", GPUFilterType.VALENCIA));
        list.add(new FilterItem("V2", GPUFilterType.AMARO));
        list.add(new FilterItem("V3", GPUFilterType.WALDEN));
        list.add(new FilterItem("V4", GPUFilterType.HUDSON));
        list.add(new FilterItem("V5", GPUFilterType.MAYFAIR));
        list.add(new FilterItem("V6", GPUFilterType.RISE));
        list.add(new FilterItem("V7", GPUFilterType.SIERRA));
        return list;
    }

    @NonNull
    public FilterHolder createHolder(@NonNull ViewGroup parent) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adpter_filter_item, parent, false));
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        public mImageView thumbView;
        public TextView titleView;
        public LinearLayout background;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.filter_img);
            titleView = itemView.findViewById(R.id.filter_txt);
            background = itemView.findViewById(R.id.bg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Re-tapping the highlighted entry does nothing. getAdapterPosition returns -1
                    // (NO_POSITION) while the row is being laid out or removed, and the range test
                    // rejects that.
                    if(position != selectedIndex && position >= 0 && position < filters.size()) {
                        int previousPosition = selectedIndex;
                        selectedIndex= position;
                        // The highlight moves before any listener check, so it changes even when
                        // no listener is attached.
                        notifyItemChanged(previousPosition);
                        notifyItemChanged(selectedIndex);
                        FilterListener filterListener = listener;
                        if(filterListener != null) {
                            FilterItem item = filters.get(position);
                            // The chain of casts expects listener to be a FilterView and that
                            // view's listener to be the VideoMainActivity. Any other type throws
                            // ClassCastException.
                            FilterView filterView = (FilterView) filterListener;
                            if(item != null) {
                                FilterView.FilterListener changeListener = filterView.listener;
                                if(changeListener != null) {
                                    VideoMainActivity activity = (VideoMainActivity) changeListener;
                                    // apply the chosen filter to every clip
                                    ArrayList<BaseMedia> mediaList = activity.mediaList;
                                    if(mediaList != null && mediaList.size() > 0) {
                                        Iterator<BaseMedia> iterator = activity.mediaList.iterator();
                                        while(iterator.hasNext()) {
                                            // Every clip gets the same filter type, so the choice
                                            // applies to the whole project.
                                            iterator.next().filterType = item.type;
                                        }
                                    }
                                    VideoRenderer renderer = activity.renderer;
                                    if(renderer != null) {
                                        renderer.setFilter(item.type);
                                        // a paused player does not redraw by itself
                                        VideoPlayer player = activity.editor;
                                        if(player != null && !player.isTickerRunning()) {
                                            GLSurfaceView surfaceView = activity.surfaceView;
                                            if(surfaceView != null) {
                                                surfaceView.requestRender();
                                            }
                                        }
                                        // The event is logged only when the activity has a
                                        // renderer, since it sits inside that check.
                                        FilterUtils.logEvent("MainFunc", "FILTER", item.name);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Declares no methods. The click handler casts the listener to FilterView to reach the
     * activity.
     */
    public interface FilterListener {
    }
}
