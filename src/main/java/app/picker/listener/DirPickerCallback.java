/*
 * Gives the directory adapter a DirActionListener that holds the picker activity and adds no
 * behaviour of its own.
 */
package app.picker.listener;

import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.picker.utils.MediaPickerDirAdapter;

public class DirPickerCallback implements MediaPickerDirAdapter.DirActionListener {
    public final MediaPickerActivity activity;

    public DirPickerCallback(MediaPickerActivity activity) {
        this.activity = activity;
    }
}
