/*
 * Builds the main editing toolbar: one cell per MAINFUNC constant, in declaration order, each
 * showing its icon and label. Cells are sized to a sixth of the screen width. A tap casts listener
 * to VideoMainActivity, opens the matching panel and logs a short tag for it.
 */
package com.video.editor.effect.cut.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;

public class MainFuncAdapter extends RecyclerView.Adapter {
    /**
     * values() returns the constants in declaration order, so reordering MAINFUNC reorders the
     * toolbar.
     */
    public MAINFUNC[] funcs = MAINFUNC.values();
    public MainFuncListener listener;

    public MainFuncAdapter(MainFuncListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Calls the one-argument createViewHolder defined below. It is an overload, separate from
        // the adapter's own two-argument createViewHolder.
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MainFuncHolder mainFuncHolder = (MainFuncHolder)holder;
        // Out-of-range positions leave the recycled cell unchanged.
        if(position < 0 || position >= funcs.length) return;

        mainFuncHolder.nameView.setText(funcs[position].nameResId);
        mainFuncHolder.iconView.setImageResource(funcs[position].resId);
    }

    @Override
    public int getItemCount() {
        return funcs.length;
    }

    @NonNull
    public MainFuncHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_func, parent, false);
        // Width is screen width / 6 with integer division. A 1080 px screen gives 180 px cells, so
        // the five cells span 900 px.
        return new MainFuncHolder(view,  FilterUtils.getScreenWidth(parent.getContext())/6);
    }

    public class MainFuncHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public MainFuncHolder(@NonNull View itemView, int width) {
            super(itemView);
            // The fixed width with MATCH_PARENT height replaces whatever layout params the
            // inflated view carried.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT));
            iconView = itemView.findViewById(R.id.main_func_icon);
            nameView = itemView.findViewById(R.id.main_func_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Skips stale positions (-1 while the item is detached or animating) and taps
                    // made before a listener exists.
                    if(position < 0 || position >= funcs.length || listener == null) return;
                    MAINFUNC mainfunc = funcs[position];
                    // listener must be the VideoMainActivity. The interface declares nothing, so
                    // any other implementer throws ClassCastException here.
                    VideoMainActivity activity = (VideoMainActivity) listener;
                    // Each case opens its panel before logging. A new MAINFUNC constant needs a
                    // case here, or tapping its cell does nothing.
                    switch (mainfunc) {
                        case FRAME:
                            activity.showFrameView();
                            activity.logMainFunc("frame");
                            break;
                        case EDIT:
                            // EDIT opens the single-clip view with index 0.
                            activity.showSingleView(0);
                            activity.logMainFunc("edit");
                            break;
                        case BACKGROUND:
                            activity.showBackground();
                            activity.logMainFunc("bg");
                            break;
                        case MUSIC:
                            activity.showMusicView(null);
                            activity.logMainFunc("music");
                            break;
                        case FILTER:
                            activity.showFilterView();
                            activity.logMainFunc("filter");
                            break;
                    }
                }
            });

        }
    }

    /**
     * nameResId holds a string resource id, not text, and setText(int) resolves it. resId is a drawable
     * id.
     */
    public enum MAINFUNC {
        FRAME(R.string.txt_edit_frame, R.drawable.ic_edit_frame),
        EDIT(R.string.txt_edit_edit, R.drawable.ic_edit_edit),
        BACKGROUND(R.string.txt_edit_background, R.drawable.ic_edit_background),
        MUSIC(R.string.txt_edit_music, R.drawable.ic_edit_music),
        FILTER(R.string.txt_edit_filter, R.drawable.ic_edit_filter);

        public int nameResId;
        public int resId;
        MAINFUNC(int nameResId, int resId) {
            this.nameResId = nameResId;
            this.resId = resId;
        }
    }

    public interface MainFuncListener {
    }
}
