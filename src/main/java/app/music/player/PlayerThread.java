package app.music.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Starts a HandlerThread named player on construction. It runs until quit.
 */
public class PlayerThread {
    public final HandlerThread thread = new HandlerThread("player");
    public PlayerThread() {
        thread.start();
        Handler handler = new Handler(thread.getLooper());
    }

    public volatile static PlayerThread instance;


}
