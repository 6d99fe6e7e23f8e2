/*
 * Robolectric tests that open the editor on a 6000 ms video and a 4000 ms image. They drive the
 * background, filter and frame panels through their menu items and check the renderer's filter
 * state, the export parameters and the preview's layout size. The ratio table of CropAdapter and
 * the preview sizing are also checked on their own. Taps on lists go through tap, which scrolls
 * and idles so the row's view holder exists before it is clicked.
 */
package com.video.editor.effect.cut.view;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.BgAdapter;
import com.video.editor.effect.cut.adapter.FilterAdapter;
import com.video.editor.effect.cut.crop.CropAdapter;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.save.SaverParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.helper.FilterHelper;
import app.filter.util.FilterUtils;
import gpu.filter.FilterBase;
import video.filter.GpuFilterWrapper;

import static com.video.editor.effect.cut.EditorTestMedia.image;
import static com.video.editor.effect.cut.EditorTestMedia.open;
import static com.video.editor.effect.cut.EditorTestMedia.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BACKGROUND, FILTER and FRAME through the editor's menu, plus the ratio table and the preview
 * box sizing they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LookPanelsTest {
    private VideoMainActivity activity;

    @Before
    public void openEditor() throws Exception {
        activity = open(video("clip.mp4", 6000), image("photo.png", 4000));
    }

    private static void settle() {
        // Runs main-looper work that falls due within the next 50 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolling makes the list bind a holder for the position, without which the holder lookup
        // could give null. Settling after the click lets the panel's posted updates run.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * Runs the renderer's queued work as its GL thread would; returns the filter type it draws.
     */
    private GPUFilterType drawnFilter() {
        // The queue is drained on the test thread in place of a GL thread, so pending filter swaps
        // take effect. The result is the type of the first GpuFilterWrapper in the chain, or null
        // when the chain has none.
        Runnable task;
        while ((task = activity.renderer.runQueue.poll()) != null) {
            task.run();
        }
        for (FilterBase filter : activity.renderer.filterChain.filters) {
            if (filter instanceof GpuFilterWrapper) {
                return ((GpuFilterWrapper) filter).filterType;
            }
        }
        return null;
    }

    @Test
    public void backgroundColourAndBlurReachPreviewAndExport() {
        activity.findViewById(R.id.item_background).performClick();
        settle();
        BgView bg = activity.bgView;
        RecyclerView swatches = bg.findViewById(R.id.scale_list);
        // The colour is read from the adapter before the tap, so the renderer and the export can
        // be compared against the swatch itself.
        int colour = bg.adapter.colors[2];
        tap(swatches, 2);
        bg.findViewById(R.id.bg_blur3).performClick();
        assertTrue(bg.findViewById(R.id.bg_blur3).isSelected());
        assertEquals(colour, activity.renderer.effectFilter.bgColor);
        // Choosing a background switches the chain into scaled mode, and blur level 3 reaches the
        // effect filter as 3f.
        assertTrue(activity.renderer.filterChain.scaled);
        assertEquals(3f, activity.renderer.effectFilter.bgBlur, 0f);
        bg.confirmButton.performClick();
        assertNull(activity.bgView);

        // Exporting at 720 starts an activity whose intent carries a SaverParam under "param". The
        // export picks up the same colour and blur as the preview.
        activity.exportVideo(720);
        Intent share = shadowOf(activity).getNextStartedActivity();
        SaverParam param = share.getParcelableExtra("param");
        assertEquals(colour, param.bgColor);
        assertEquals(3f, param.bgBlur, 0f);

        // Opening again marks the colour; tapping it again clears the background.
        activity.findViewById(R.id.item_background).performClick();
        settle();
        BgAdapter adapter = activity.bgView.adapter;
        // The reopened panel marks index 2, the colour still in use, so a second tap on it
        // deselects it (-1), zeroes the colour and leaves scaled mode.
        assertEquals(2, adapter.selectedIndex);
        tap((RecyclerView) activity.bgView.findViewById(R.id.scale_list), 2);
        assertEquals(-1, adapter.selectedIndex);
        assertEquals(0, activity.renderer.effectFilter.bgColor);
        assertFalse(activity.renderer.filterChain.scaled);
    }

    @Test
    public void filterPickAppliesToEveryClipAndTheRenderer() {
        activity.findViewById(R.id.item_filter).performClick();
        settle();
        FilterView panel = activity.filterView;
        RecyclerView list = panel.findViewById(R.id.filter_list);
        FilterAdapter adapter = (FilterAdapter) list.getAdapter();
        // 27 filters are listed, with index 0 selected on open. A selected row shows a background
        // on its bg view.
        assertEquals(27, adapter.getItemCount());
        assertEquals(0, adapter.selectedIndex);
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bg).getBackground());
        // While the panel is open, the renderer draws from the panel's own player. Confirming
        // hands the frame source back to the editor.
        assertSame(panel.player, activity.renderer.frameSource);

        tap(list, 4);
        GPUFilterType picked = adapter.filters.get(4).type;
        // One pick is written to every media, the image included, not only to the one in focus.
        for (BaseMedia media : activity.mediaList) {
            assertEquals(picked, media.filterType);
        }
        assertEquals(picked, drawnFilter());
        panel.sureButton.performClick();
        assertNull(activity.filterView);
        assertSame(activity.editor, activity.renderer.frameSource);

        // Another clip in focus keeps the pick.
        activity.editor.jumpToMedia(1);
        settle();
        assertEquals(picked, drawnFilter());

        // Cancel also hands the preview back; the panel opens on the current pick.
        activity.findViewById(R.id.item_filter).performClick();
        settle();
        // The reopened panel starts on index 4, the pick made earlier.
        assertEquals(4, ((FilterAdapter) ((RecyclerView) activity.filterView.findViewById(R.id.filter_list)).getAdapter()).selectedIndex);
        activity.filterView.findViewById(R.id.filter_cancel).performClick();
        assertSame(activity.editor, activity.renderer.frameSource);
    }

    private float previewRatio() {
        // Computed from the preview container's layout params, so it checks the actual view size
        // rather than the stored ratio.
        ViewGroup.LayoutParams lp = activity.glParent.getLayoutParams();
        return lp.width / (float) lp.height;
    }

    @Test
    public void frameRatioResizesThePreviewAndCancelRestoresIt() {
        activity.findViewById(R.id.item_corp).performClick();
        settle();
        RecyclerView ratios = activity.frameView.findViewById(R.id.scale_list);
        // Row 4 is the 0.75 ratio. The layout check allows 0.02 because the width and height are
        // whole pixels.
        tap(ratios, 4);
        assertEquals(0.75f, activity.previewRatio, 0.001f);
        assertEquals(0.75f, previewRatio(), 0.02f);
        // FREE takes the clip's own ratio.
        tap(ratios, 0);
        // 640 by 360 is the video's frame size, so FREE gives about 1.778.
        assertEquals(640f / 360f, activity.previewRatio, 0.001f);
        activity.frameView.findViewById(R.id.scale_cancel).performClick();
        assertNull(activity.frameView);
        // Cancel returns to 1, the ratio in force before the panel opened, in both the stored
        // value and the layout.
        assertEquals(1f, activity.previewRatio, 0f);
        assertEquals(1f, previewRatio(), 0.02f);

        activity.findViewById(R.id.item_corp).performClick();
        settle();
        // Only the last tap before confirming counts: row 1 is replaced by row 8, 16:9.
        tap((RecyclerView) activity.frameView.findViewById(R.id.scale_list), 1);
        tap((RecyclerView) activity.frameView.findViewById(R.id.scale_list), 8);
        activity.frameView.sureButton.performClick();
        assertEquals(16f / 9f, activity.previewRatio, 0.001f);
    }

    @Test
    public void ratioTableAndItsLookup() {
        CropAdapter adapter = new CropAdapter();
        float[] ratios = new float[adapter.crops.length];
        for (int i = 0; i < ratios.length; i++) {
            // Each entry's ratio is w / h. The expected array fixes the order that the row indexes
            // in the other tests rely on.
            ratios[i] = adapter.crops[i].w / adapter.crops[i].h;
        }
        assertArrayEquals(new float[]{1.25f, 1f, 0.5f, 2f, 0.75f, 4f / 3f, 0.6f, 5f / 3f, 16f / 9f, 9f / 16f}, ratios, 0.001f);
        // The lookup also moves the selection, as selectedPos shows.
        assertEquals(4, adapter.findRatioIndex(0.75f));
        assertEquals(4, adapter.selectedPos);
        // 0.605 is within 0.01 of 0.6 at index 6, so it still matches.
        assertEquals(6, adapter.findRatioIndex(0.605f));
        assertEquals(8, adapter.findRatioIndex(16f / 9f));
        // Nothing within 0.01: FREE.
        assertEquals(0, adapter.findRatioIndex(1.25f));
    }

    @Test
    public void previewBoxFitsWideRatiosByWidthAndTallOnesByHeight() {
        int screenWidth = FilterUtils.getScreenWidth(activity);
        // The height left for the preview is the screen height minus 217 dp and minus the status
        // bar.
        int freeHeight = activity.getResources().getDisplayMetrics().heightPixels
                - FilterHelper.dpToPx(217f) - FilterUtils.getStatusBarHeight();
        // A wide ratio fills the screen width, and the height follows as width / 2.
        activity.setPreviewRatio(2f);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) activity.glParent.getLayoutParams();
        assertEquals(screenWidth, lp.width);
        assertEquals(screenWidth / 2, lp.height);
        // lp is not fetched again, so this relies on setPreviewRatio updating the same params
        // object. A tall ratio fills the free height, and the width becomes height × 0.5.
        activity.setPreviewRatio(0.5f);
        assertEquals(freeHeight, lp.height);
        assertEquals(freeHeight / 2, lp.width);
    }
}
