package app.picker.listener;

import app.gallery.folder.MediaPickerLoader;
import com.video.editor.effect.cut.picker.MediaPickerActivity;

/**
 * Holds the picker activity. MediaQueryTask casts the loader listener to this type to reach it.
 */
public class ScanResultCallback implements MediaPickerLoader.ResultListener {
    public final MediaPickerActivity activity;

    public ScanResultCallback(MediaPickerActivity activity) {
        this.activity = activity;
    }
}
