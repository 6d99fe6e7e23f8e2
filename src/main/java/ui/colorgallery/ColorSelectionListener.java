/*
 * Turns a Gallery selection into a palette color and forwards it to the gallery's optional
 * listeners: first the color alone, then the color with the gallery view. Listeners are read from
 * the gallery on each event, so setting them later still takes effect.
 */
package ui.colorgallery;

import android.view.View;
import android.widget.AdapterView;

import com.video.editor.effect.cut.utils.bg.MvColorGalleryView;

public class ColorSelectionListener implements AdapterView.OnItemSelectedListener {

    public final MvColorGalleryView gallery;

    public ColorSelectionListener(MvColorGalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View itemView, int position,
                               long id) {
        // Each listener is checked separately, and either may be null.
        OnColorSelectedListener colorListener = gallery.colorListener;
        if (colorListener != null)
            colorListener.onColorSelected(
                    ColorPalette.getColor(position));

        OnColorViewSelectedListener colorViewListener = gallery.colorViewListener;
        if (colorViewListener != null) {
            colorViewListener.onColorViewSelected(ColorPalette.getColor(position), gallery);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
