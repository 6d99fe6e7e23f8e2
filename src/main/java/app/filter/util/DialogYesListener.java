/*
 * Handles the yes button: marks it selected, dismisses the dialog first, then runs the confirm
 * callback if one was given.
 */
package app.filter.util;

import android.view.View;

public class DialogYesListener implements View.OnClickListener {
    public final ConfirmDialog dialog;

    public DialogYesListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.yesView.setSelected(true);
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onConfirm();
        }
    }
}
