package base.editor.app.common.core;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.video.editor.effect.cut.VideoMainActivity;

/**
 * Posted to the editor's toolContainer: adds the device-music panel over it once the container is
 * laid out, the same way the crop panel is shown.
 */
public class ShowLocalMusicTask implements Runnable {
    public final VideoMainActivity main;

    public ShowLocalMusicTask(VideoMainActivity main) {
        this.main = main;
    }

    @Override
    public void run() {
        if (main.localMusic != null && main.localMusic.getParent() == null && main.toolContainer.getHeight() > 0) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.BOTTOM;
            main.toolContainer.addView(main.localMusic, lp);
        }
    }
}
