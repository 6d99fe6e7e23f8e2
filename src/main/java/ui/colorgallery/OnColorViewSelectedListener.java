/*
 * Callback that receives the chosen color together with the view it was chosen from.
 */
package ui.colorgallery;

import android.view.View;

public interface OnColorViewSelectedListener {
    void onColorViewSelected(int color, View view);
}
