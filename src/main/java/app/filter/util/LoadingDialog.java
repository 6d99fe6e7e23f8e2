package app.filter.util;

import android.app.Dialog;
import android.content.Context;

/** A plain dialog that shows a waiting message while background work runs. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
