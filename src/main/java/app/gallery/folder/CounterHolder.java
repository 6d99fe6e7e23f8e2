/*
 * A type whose constructor takes an int and keeps no state.
 */
package app.gallery.folder;

public class CounterHolder {

    public CounterHolder(int i) {
    }
}
