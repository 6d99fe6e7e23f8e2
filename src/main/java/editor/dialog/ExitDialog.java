/*
 * Builds a yes/no exit prompt. Each button closes the dialog first and then reports the choice to
 * the listener given at construction. The layout and the click handlers are set up in onCreate.
 */
package editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.video.editor.effect.cut.mainvideo.R;

/**
 * Asks before leaving the editor. Yes dismisses and calls confirm, no dismisses and calls cancel;
 * back or a tap outside only dismisses.
 */
public class ExitDialog extends Dialog {
    public final ExitListener listener;

    public ExitDialog(ExitListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the dialog is already closed whatever the
                // listener does; with a null listener the tap only closes it.
                dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });
        findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    /**
     * Implementations run after the dialog has been dismissed, on the UI thread that delivered the
     * click.
     */
    public interface ExitListener {
        void confirm();

        void cancel();
    }
}
