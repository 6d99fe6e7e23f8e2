/*
 * Shows a strip of clip-edit actions, one cell per enum value, each cell a sixth of the screen
 * wide, and turns a tap into calls on the listener, which must be a SingleView. onCreateViewHolder
 * hands off to createViewHolder, which sizes the cell, and onBindViewHolder fills its icon and
 * label from the enum. The holder's click handler picks the action by the tapped enum value and
 * posts it to the SingleView. Trim, copy, crop and delete post a dismiss before their action,
 * while flip and rotate post only the action. Each tap also records a tracking label.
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

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.view.SingleView;

public class SingleFuncAdapter extends RecyclerView.Adapter {


    /**
     * The order of values() sets each action's position, so reordering the enum constants reorders
     * the strip.
     */
    public SINGLEFUNC[] funcs = SINGLEFUNC.values();
    /**
     * At run time this must be a SingleView, because the click handler casts it and any other
     * implementation throws ClassCastException.
     */
    public SingleFuncListener listener;

    public SingleFuncAdapter(SingleFuncListener listener) {
        this.listener = listener;
    }

    @NonNull
    public SingleFuncAdapter.FuncViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new SingleFuncAdapter.FuncViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_func, parent, false),
                FilterUtils.getScreenWidth(parent.getContext()) / 6);
    }

    @Override
    public int getItemCount() {
        return funcs.length;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SingleFuncAdapter.FuncViewHolder funcHolder = (SingleFuncAdapter.FuncViewHolder) holder;
        // Keeps a position outside the enum range from indexing past the array.
        if (position >= 0 && position < funcs.length) {
            funcHolder.nameView.setText(funcs[position].name);
            funcHolder.icon.setImageResource(funcs[position].resId);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    /**
     * Declares no methods, so callers act through the SingleView cast instead.
     */
    public interface SingleFuncListener {

    }

    public class FuncViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView nameView;

        public FuncViewHolder(@NonNull View itemView, int width) {
            super(itemView);
            // The fixed width set here stays with this holder through every later bind.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

            icon = itemView.findViewById(R.id.main_func_icon);
            nameView = itemView.findViewById(R.id.main_func_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is -1 (NO_POSITION) while the adapter is being updated, which
                    // the range check below rejects.
                    int position = FuncViewHolder.this.getAdapterPosition();
                    if (position >= 0 && position < funcs.length && listener != null) {
                        SingleFuncAdapter.SINGLEFUNC func = funcs[position];
                        SingleView singleView = (SingleView) listener;
                        switch (func) {
                            case TRIM:
                                // Posts to the same view run in order, so dismiss always
                                // finishes before the action that follows it.
                                singleView.post(()->singleView.dismiss());
                                singleView.post(()->singleView.showTrim());
                                singleView.trackAction("trim");
                                break;
                            case COPY:
                                singleView.post(()->singleView.dismiss());
                                singleView.post(()->singleView.copyClip());
                                singleView.trackAction("copy");
                                break;
                            case CROP:
                                singleView.post(()->singleView.dismiss());
                                singleView.post(()->singleView.showCrop());
                                singleView.trackAction("CROP");
                                break;
                            case FLIP:
                                // No dismiss is posted here, so the view stays open and the user
                                // can flip or rotate again.
                                singleView.post(()->singleView.flipClip());
                                singleView.trackAction("FLIP");
                                break;
                            case ROTATE:
                                singleView.post(()->singleView.rotateClip());
                                singleView.trackAction("ROTATE");
                                break;
                            case DELETE:
                                singleView.post(()->singleView.dismiss());
                                singleView.post(()->singleView.deleteClip());
                                singleView.trackAction("DELETE");
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Each constant pairs the label shown under the icon with the drawable used for it.
     */
    public enum SINGLEFUNC {
        TRIM("TRIM", R.drawable.ic_editor_trim),
        COPY("COPY", R.drawable.ic_editor_copy),
        CROP("CROP", R.drawable.ic_editor_crop),
        FLIP("FLIP", R.drawable.ic_editor_flip),
        ROTATE("ROTATE", R.drawable.ic_editor_rotate),
        DELETE("DELETE", R.drawable.ic_editor_delete)
        ;

        public String name;
        public int resId;

        SINGLEFUNC(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }
    }
}
