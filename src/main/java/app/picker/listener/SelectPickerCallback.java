package app.picker.listener;

import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.picker.utils.MediaPickerSelectAdapter;

/**
 * Gives selection-list actions a reference to the picker activity. It declares no handlers of its
 * own.
 */
public class SelectPickerCallback implements MediaPickerSelectAdapter.SelectActionListener {
    public final MediaPickerActivity activity;
    
    public SelectPickerCallback(MediaPickerActivity activity) {
        this.activity = activity;
    }
}
