// Stand-in for the ads and rating service (not rebuilt; answers as an unpaid, unrated user).
package app.ads.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.filter.util.FilterUtils;
import app.rate.dialog.RateHelper;

import com.video.editor.effect.cut.VideoApplication;

/**
 * Stand-in for the ads and rating service, which is not rebuilt: it answers as an unpaid user who
 * has not rated yet and keeps the rating dialog's bookkeeping in the "bcoe_rate_prefs"
 * preferences that ShareActivity reads and writes.
 */
public class AdHelper {
    public static final String PREFS = "bcoe_rate_prefs";

    /** Rating is offered until the user has answered the rating dialog once. */
    public static boolean isRateEnabled(int score) {
        Context context = VideoApplication.context;
        return !"1".equals(FilterUtils.getSharedPref(context, "is_rate_this_time", "key"));
    }

    /** Rating position 2: straight to the store's rating page. */
    public static void launchRate(Activity activity) {
        RateHelper.rate(activity);
    }

    /** How many times the rating dialog has been shown. */
    public static long getTotalShowCount(Context context) {
        return readLong(context, "bcoe_total_show");
    }

    /** Finished saves since the dialog was last shown. */
    public static long getShowInterval(Context context) {
        return readLong(context, "bcoe_show_interval");
    }

    /** A shown dialog starts the interval again; a blocked one counts one more save. */
    public static void setShowAllowed(Context context, boolean allowed) {
        FilterUtils.savePref(context, PREFS, "bcoe_show_interval",
                allowed ? "0" : String.valueOf(getShowInterval(context) + 1));
    }

    /** The last allowed show: the dialog is not offered again afterwards. */
    public static void markMaxReached(Context context) {
        FilterUtils.savePref(context, PREFS, "bcoe_rate_dont_show_again", "1");
    }

    /** The thanks toast shows unless the setting is 0. */
    public static boolean shouldShowToast(int maxProgress) {
        return maxProgress != 0;
    }

    /** Once the user answered (rate or feedback), the dialog is not offered again. */
    public static void afterRate(Context context) {
        FilterUtils.savePref(context, PREFS, "bcoe_rate_dont_show_again", "1");
    }

    private static long readLong(Context context, String key) {
        String value = FilterUtils.getSharedPref(context, PREFS, key);
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
