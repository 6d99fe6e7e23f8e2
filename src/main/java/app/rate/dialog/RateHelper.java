// Stand-in for the store's rating page (not rebuilt).
package app.rate.dialog;

import android.content.Context;

/**
 * Stand-in for the store's rating page, which is not rebuilt: rating opens nothing; the caller
 * keeps its own bookkeeping (preference is_rate_this_time) and closes the dialog.
 */
public class RateHelper {
    public static void rate(Context context) {
    }
}
