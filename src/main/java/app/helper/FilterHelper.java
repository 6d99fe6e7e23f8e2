package app.helper;

import android.content.res.Resources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Small static string and number helpers. */
public class FilterHelper {

    /** A float view of a byte buffer in native order. */
    public static FloatBuffer toFloatBuffer(ByteBuffer buffer) {
        return buffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static String concat(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static String concat(String prefix, long value) {
        return prefix + value;
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /** dp to px with the system density. */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    /** Maps value from [start, end] to [0, 1] measured from origin: (value - origin) / (end - start). */
    public static float interpolate(float end, float start, float value, float origin) {
        return (value - origin) / (end - start);
    }
}
