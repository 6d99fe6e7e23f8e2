/*
 * Both constructors run the same setup, which gives the gallery a BorderColorAdapter with square
 * 40 dp items and registers a ColorSelectionListener built on this view as its item-selected
 * listener.
 */
package com.video.editor.effect.cut.utils.bg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

import ui.colorgallery.BorderColorAdapter;
import ui.colorgallery.ColorSelectionListener;
import ui.colorgallery.OnColorSelectedListener;
import ui.colorgallery.OnColorViewSelectedListener;

/**
 * A horizontal gallery of ColorPalette swatches; the selected colour goes to colorListener and
 * colorViewListener.
 */
@SuppressWarnings("deprecation")
public class MvColorGalleryView extends Gallery {
    public OnColorSelectedListener colorListener;
    public OnColorViewSelectedListener colorViewListener;
    public BorderColorAdapter adapter;

    public MvColorGalleryView(Context context) {
        super(context);
        init(context);
    }

    public MvColorGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        adapter = new BorderColorAdapter(context);
        // Converts 40 dp to pixels with the screen density and truncates with the int cast; at
        // density 3 the side is 120 px, at 2.625 it is 105 px.
        int side = (int) (40 * context.getResources().getDisplayMetrics().density);
        adapter.itemWidth = side;
        adapter.itemHeight = side;
        setAdapter(adapter);
        setOnItemSelectedListener(new ColorSelectionListener(this));
    }
}
