package app.music.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Starts a HandlerThread named player on construction. It runs until quit.
 */
public class PlayerThread {
    public final HandlerThread thread = new HandlerThread("player");
    /**
     * Runs on thread; VideoPlayer ticks on it.
     */
    public final Handler handler;
    public PlayerThread() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public volatile static PlayerThread instance;

    /**
     * The shared thread, started on first use (and again after VideoMainActivity quit it).
     */
    public static PlayerThread getInstance() {
        if (instance == null) {
            synchronized (PlayerThread.class) {
                if (instance == null) {
                    instance = new PlayerThread();
                }
            }
        }
        return instance;
    }

}
