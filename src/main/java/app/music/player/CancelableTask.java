/*
 * Runnable base for subclasses, carrying a public cancelled flag that starts false.
 */
package app.music.player;

public abstract class CancelableTask implements Runnable {

    public boolean cancelled = false;

}
