/*
 * Callback that receives the chosen palette color as an int.
 */
package ui.colorgallery;

public interface OnColorSelectedListener {
	void onColorSelected(int color);
}
