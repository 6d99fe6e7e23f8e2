package com.video.editor.effect.cut.picker;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

/** Lets pending layout passes of an activity's views run, as a frame on a device would. */
final class TestMediaLayout {

    private TestMediaLayout() {
    }

    static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
