/*
 * Adapts material items for a RecyclerView with one square row layout holding an icon, a name, and
 * apply and download views. A tap anywhere on the row resolves the holder's current adapter
 * position and passes that item to ItemSelectListener.
 */
package com.video.editor.effect.cut.material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.material.bean.BaseBean;

import java.util.List;

public class SquareAdapter<T extends BaseBean> extends RecyclerView.Adapter{
    /**
     * Both fields are read when a row is tapped; with either one null, the tap is ignored.
     */
    public List<T> items;
    public ItemSelectListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SquareViewHolder viewHolder = (SquareViewHolder) holder;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @NonNull
    public SquareViewHolder createViewHolder(@NonNull ViewGroup parent){
        // Rows are inflated without attaching, since RecyclerView adds them to the parent itself.
        return new SquareViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.material_adapter_squre,parent,false
        ));
    }

    public class SquareViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView name;
        public View download;
        public View apply;

        public SquareViewHolder(@NonNull View item) {
            super(item);
            icon = item.findViewById(R.id.square_item_icon);
            name = item.findViewById(R.id.square_item_name);
            apply = item.findViewById(R.id.square_item_apply);
            download = item.findViewById(R.id.square_item_download);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are dropped when the position is -1 (unbound or update pending) or past
                    // the end of a list that has shrunk.
                    int pos = getAdapterPosition();
                    if(listener != null && items != null && pos >= 0 && pos < items.size()){
                        listener.onItemSelected(items.get(pos));
                    }
                }
            });
        }
    }

    public interface ItemSelectListener{
        /**
         * The method's own type parameter is inferred at each call and is not tied to the
         * adapter's T, so one listener can serve adapters of any BaseBean subtype.
         */
        public <T extends BaseBean> void onItemSelected(T item);
    }
}
