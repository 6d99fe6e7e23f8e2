/*
 * Shows a fixed palette of background colours as a single-select list and pushes the tapped colour
 * to the BgView held in listener. The constructor preselects the entry equal to the given colour.
 * onBindViewHolder paints each cell and marks the selected one with a cancel icon. The click
 * handler in each holder updates selectedIndex and rebinds only the rows whose state changed, and
 * tapping the marked entry again sends 0 and clears the selection.
 */
package com.video.editor.effect.cut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.view.BgView;
import com.video.editor.effect.cut.view.mImageView;

public class BgAdapter extends RecyclerView.Adapter {
    /**
     * -1 means no entry is selected. It stays -1 when the constructor's colour matches none of
     * colors.
     */
    public int selectedIndex = -1;
    /**
     * ARGB colour ints, handed straight to setBackgroundColor and setBgColor. The item count and
     * the click bounds check both follow this array's length.
     */
    public int[] colors = {-2302756, -1558, -138566, -3101761, -2035212, -3939636,
            -2569144, -408977, -203288, -336934,
            -9320492, -12665376, -4673590, -468489, -24331, -1145190
    };
    public BgCallback listener;
    public Context context;

    public BgAdapter(int color, Context context) {
        // The linear search stops at the first match, so a colour outside the palette leaves
        // nothing highlighted.
        for(int i = 0; i < colors.length; i++ ) {
            if(colors[i] == color) {
                selectedIndex = i;
                break;
            }
        }
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BgAdapterHolder bgAdapterHolder = (BgAdapterHolder) holder;
        bgAdapterHolder.iconView.setBackgroundColor(colors[position]);
        // The cancel icon on the selected cell matches the click handler, where tapping that cell
        // again clears the background.
        if(selectedIndex == position) {
            bgAdapterHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_editor_bg_cancel));
        } else {
            bgAdapterHolder.iconView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @NonNull
    public BgAdapterHolder createHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bg_item,parent, false);
        return new BgAdapterHolder(view);
    }


    public class BgAdapterHolder extends RecyclerView.ViewHolder {
        public final mImageView iconView;

        public BgAdapterHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_s_iv);

            itemView.setOnClickListener(v -> {
                // listener must be a BgView, since both branches cast it. With no listener set,
                // taps do nothing.
                if(listener == null) return;
                int position = getAdapterPosition();
                int previousPosition = -1;
                if(position == selectedIndex) {
                    // tapping the selected color clears the background
                    ((BgView) listener).setBgColor(0);
                    selectedIndex = -1;

                } else {
                    // Example: with entry 2 selected, tapping 5 sends colors[5], records 2 as
                    // previousPosition, sets selectedIndex to 5 and rebinds rows 2 and 5.
                    if(position >= 0 && position < colors.length) {
                        ((BgView) listener).setBgColor(colors[position]);
                        previousPosition = selectedIndex;
                        selectedIndex = position;
                    }
                }
                // previousPosition stays -1 after a deselect or when nothing was selected, so only
                // the tapped row is rebound then.
                if(previousPosition != -1) {
                    notifyItemChanged(previousPosition);
                }
                notifyItemChanged(position);
            });
        }
    }


    public interface BgCallback {

    }
}
