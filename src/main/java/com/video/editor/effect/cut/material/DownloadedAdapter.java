/*
 * Adapts a list of downloaded material items for a RecyclerView, inflating one row layout with an
 * icon, a name and a delete control. A tap on delete looks up the item at the holder's current
 * adapter position and hands it to DeleteListener.
 */
package com.video.editor.effect.cut.material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.material.bean.BaseBean;
import com.video.editor.effect.cut.view.CircleImageView;

import java.util.List;

public class DownloadedAdapter<T extends BaseBean> extends RecyclerView.Adapter{
    
    /**
     * Both public fields are read at tap time, so replacing the list or listener later affects
     * holders already created; with either one null, delete taps do nothing.
     */
    public List<T> items;
    public DeleteListener<T> deleteListener;
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DownloadedViewHolder viewHolder = (DownloadedViewHolder) holder;
    }
    
    @Override
    public int getItemCount() {
        return 0;
    }
    
    @NonNull
    public DownloadedViewHolder createViewHolder(@NonNull ViewGroup parent){
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row the parent's layout params.
        return new DownloadedViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.material_downloaded,parent,false
        ));
    }
    
    public class DownloadedViewHolder extends RecyclerView.ViewHolder{
        public CircleImageView icon;
        public TextView name;
        public View delete;
        
        public DownloadedViewHolder(@NonNull View item) {
            super(item);
            icon = item.findViewById(R.id.downloaded_i_icon);
            name = item.findViewById(R.id.downloaded_i_name);
            delete = item.findViewById(R.id.downloaded_i_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is -1 while the holder is unbound or a change is pending,
                    // and the index can pass the end of a shrunken list, so both cases drop the
                    // tap.
                    int pos = getAdapterPosition();
                    if(deleteListener != null && items != null && pos >= 0 && pos < items.size()){
                        deleteListener.onDelete(items.get(pos));
                    }
                }
            });
        }
    }
    
    /**
     * Only reports the tapped item; the adapter itself does not remove it from items.
     */
    public interface DeleteListener<T extends BaseBean>{
        public void onDelete(T item);
    }
}
