/*
 * Relays the image adapter's select and cut events to the picker activity, with the same calls as
 * ImageAdapterCallback: addItemFrom for selection, checkItemSelected for cut.
 */
package app.picker.listener;

import app.gallery.folder.MediaItem;
import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.picker.utils.MediaPickerImageAdapter;

public class ImageAdapterListener implements MediaPickerImageAdapter.ImageActionListener {
    public final MediaPickerActivity activity;

    public ImageAdapterListener(MediaPickerActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean selectItem(MediaItem item) {
        return MediaPickerActivity.addItemFrom(activity, item);
    }

    @Override
    public void onCutClick(MediaItem item) {
        MediaPickerActivity.checkItemSelected(activity, item);
    }
}
