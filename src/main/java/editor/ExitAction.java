package editor;

import com.video.editor.effect.cut.VideoMainActivity;

import editor.dialog.ExitDialog;

/**
 * The editor's answer to the exit dialog: confirm closes the screen, cancel keeps it.
 */
public class ExitAction implements ExitDialog.ExitListener {
    public final VideoMainActivity activity;

    public ExitAction(VideoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void confirm() {
        activity.finish();
    }

    @Override
    public void cancel() {
    }
}
