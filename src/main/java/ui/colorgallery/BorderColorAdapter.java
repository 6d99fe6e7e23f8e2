/*
 * Supplies one colored swatch view per ColorPalette entry to a Gallery. The position doubles as
 * both item and id, and each swatch is filled with the palette color at its position.
 */
package ui.colorgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.video.editor.effect.cut.utils.bg.MvBorderImageView;

public class BorderColorAdapter extends BaseAdapter {
    public Context context;

    public BorderColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ColorPalette.count;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data of their own; callers map the position through
        // ColorPalette.getColor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }
    /**
     * Read only when a new swatch is created, so set it before the Gallery asks for views; the
     * default 0 gives 0x0 swatches.
     */
    public int itemWidth = 0, itemHeight = 0;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to MvBorderImageView, so every view this Gallery recycles must
        // come from this adapter; only newly made swatches get layout params.
        ImageView swatch = convertView == null ?
                new MvBorderImageView(context) : (MvBorderImageView) convertView;
        if (convertView == null) {
            swatch.setLayoutParams(new Gallery.LayoutParams(itemWidth,
                    itemHeight));
        }
        swatch.setBackgroundColor(ColorPalette.getColor(position));
        return swatch;
    }
}
