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

/**
 * Shows the six clip actions of SINGLEFUNC as a single row of fixed-width items. Clicks are routed
 * to the listener, which must be a SingleView.
 */
public class SingleFuncAdapter extends RecyclerView.Adapter {


    /**
     * The order of the enum constants is the display order, and the adapter position indexes
     * straight into this array.
     */
    public SINGLEFUNC[] funcs = SINGLEFUNC.values();
    public SingleFuncListener listener;

    public SingleFuncAdapter(SingleFuncListener listener) {
        this.listener = listener;
    }

    @NonNull
    public SingleFuncAdapter.FuncViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // Each item is one sixth of the screen width, for example 1080 px gives 180 px, so the six
        // actions fill one screen width.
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
        SingleFuncAdapter.FuncViewHolder holdee = (SingleFuncAdapter.FuncViewHolder) holder;
        if (position >= 0 && position < funcs.length) {
            holdee.nameView.setText(funcs[position].name);
            holdee.icon.setImageResource(funcs[position].resId);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public interface SingleFuncListener {

    }

    public class FuncViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView nameView;

        public FuncViewHolder(@NonNull View itemView, int w) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));

            icon = itemView.findViewById(R.id.main_func_icon);
            nameView = itemView.findViewById(R.id.main_func_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position can be NO_POSITION (-1) while a layout change is
                    // pending, so it is range-checked before indexing.
                    int position = FuncViewHolder.this.getAdapterPosition();
                    if (position >= 0 && position < funcs.length && listener != null) {
                        SingleFuncAdapter.SINGLEFUNC func = funcs[position];
                        // The listener is cast, not just null-checked, so anything other than a
                        // SingleView passed to the constructor fails here.
                        SingleView sv = (SingleView) listener;
                        switch (func) {
                            case TRIM:
                                // Posts to the same view run in order, so dismiss always
                                // finishes before the action that follows it.
                                sv.post(()->sv.dismiss());
                                sv.post(()->sv.showTrim());
                                // trackAction runs at once, before either posted call has run.
                                sv.trackAction("trim");
                                break;
                            case COPY:
                                sv.post(()->sv.dismiss());
                                sv.post(()->sv.copyClip());
                                sv.trackAction("copy");
                                break;
                            case CROP:
                                sv.post(()->sv.dismiss());
                                sv.post(()->sv.showCrop());
                                sv.trackAction("CROP");
                                break;
                            case FLIP:
                                // FLIP and ROTATE post their action without a prepareAction step
                                // first.
                                sv.post(()->sv.flipClip());
                                sv.trackAction("FLIP");
                                break;
                            case ROTATE:
                                sv.post(()->sv.rotateClip());
                                sv.trackAction("ROTATE");
                                break;
                            case DELETE:
                                sv.post(()->sv.dismiss());
                                sv.post(()->sv.deleteClip());
                                sv.trackAction("DELETE");
                                break;
                        }
                    }
                }
            });
        }
    }

    public enum SINGLEFUNC {
        TRIM("TRIM", R.drawable.ic_editor_trim),
        COPY("COPY", R.drawable.ic_editor_copy),
        CROP("CROP", R.drawable.ic_editor_crop),
        FLIP("FLIP", R.drawable.ic_editor_flip),
        ROTATE("ROTATE", R.drawable.ic_editor_rotate),
        DELETE("DELETE", R.drawable.ic_editor_delete)
        ;

        /**
         * This is the label shown in the item. For every constant it equals the constant's own
         * name.
         */
        public String name;
        public int resId;

        SINGLEFUNC(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }
    }
}
