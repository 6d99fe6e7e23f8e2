/*
 * Handles the no button: marks it selected and dismisses the dialog without running the confirm
 * callback.
 */
package app.filter.util;

import android.view.View;

public class DialogNoListener implements View.OnClickListener {
    public final ConfirmDialog dialog;

    public DialogNoListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.noView.setSelected(true);
        dialog.dismiss();
    }
}
