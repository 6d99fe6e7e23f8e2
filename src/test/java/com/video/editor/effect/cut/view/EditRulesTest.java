/*
 * Robolectric tests that open the editor on a 10000 ms clip followed by a 5000 ms clip, then drive
 * the clip panel's trim, cut and split tabs and the crop panel by clicks. Each test gets a fresh
 * activity from openEditor. The tests read the results back from the clip's trim fields, the media
 * list and the texture coordinates. Every panel is reached by jumping to media 0 first, so all
 * edits land on the same 10000 ms clip.
 */
package com.video.editor.effect.cut.view;

import gpu.filter.TextureCoords;
import android.graphics.RectF;
import android.os.Looper;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.crop.CropView;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.VideoMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.video.editor.effect.cut.EditorTestMedia.open;
import static com.video.editor.effect.cut.EditorTestMedia.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * ClipView's one-second minimum and its cut/split arithmetic; CropView's mapping of the crop box
 * onto the texture for turned and mirrored clips.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRulesTest {
    private VideoMainActivity activity;
    private VideoMedia clip;

    @Before
    public void openEditor() throws Exception {
        // Kept in a field so the tests can read its trim fields after an edit. The 5000 ms second
        // clip only shows up in the total-duration sum.
        clip = video("clip.mp4", 10000);
        activity = open(clip, video("other.mp4", 5000));
    }

    private static void settle() {
        // Advances the main looper's fake clock by 50 ms, so work the panels post to the main
        // thread runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private ClipView clipView(int tab) {
        // Focus must be on media 0 before the panel opens, because the panel edits the media in
        // focus. The tab click then picks trim, cut or split mode.
        activity.editor.jumpToMedia(0);
        activity.showClipView();
        ClipView view = activity.clipView;
        view.findViewById(tab).performClick();
        return view;
    }

    private void refused(ClipView view) {
        // Cleared first, so the latest toast can only come from this click. The assertSame check
        // shows a refused edit leaves the same panel open.
        ShadowToast.reset();
        view.sureButton.performClick();
        assertEquals("video duration is at least 1s", ShadowToast.getTextOfLatestToast());
        assertSame(view, activity.clipView);
    }

    @Test
    public void piecesShorterThanOneSecondAreRefused() {
        ClipView trim = clipView(R.id.tv_trim);
        // 0.1 to 0.19 of 10000 ms keeps a 900 ms piece, which is under the one-second minimum.
        trim.setTrimRange(0.1f, 0.19f);
        refused(trim);
        assertEquals(0, clip.trimStart);
        trim.dismiss();

        ClipView cut = clipView(R.id.tv_cut);
        // Cutting out 0.05 to 0.5 would leave a 500 ms head (0.05 × 10000). The next range would
        // leave a 500 ms tail (10000 − 9500).
        cut.setCutRange(0.05f, 0.5f);
        refused(cut);
        cut.setCutRange(0.3f, 0.95f);
        refused(cut);
        cut.dismiss();

        ClipView split = clipView(R.id.tv_split);
        // A split at 0.95 would make a 500 ms second piece, and a split at 0.05 a 500 ms first
        // piece, so both are refused.
        split.setSplitFraction(0.95f);
        refused(split);
        split.setSplitFraction(0.05f);
        refused(split);
        // The list still holds only the two opened media, so no refused split inserted a clip.
        assertEquals(2, activity.mediaList.size());
    }

    @Test
    public void cutKeepsHeadAndTailAndSplitSharesTheBoundary() {
        ClipView cut = clipView(R.id.tv_cut);
        // Removing 0.3 to 0.6 keeps 0 to 3000 ms in the clip and inserts the 6000 to 10000 ms tail
        // right after it, at index 1.
        cut.setCutRange(0.3f, 0.6f);
        cut.sureButton.performClick();
        settle();
        VideoMedia tail = (VideoMedia) activity.mediaList.get(1);
        assertEquals(0, clip.trimStart);
        assertEquals(3000, clip.trimEnd);
        assertEquals(6000, tail.trimStart);
        assertEquals(10000, tail.trimEnd);

        ClipView split = clipView(R.id.tv_split);
        // The expected 4000 shows that the fraction is taken over the clip's full 10000 ms source,
        // not over the 3000 ms head that the cut left.
        split.setSplitFraction(0.4f);
        split.sureButton.performClick();
        settle();
        VideoMedia second = (VideoMedia) activity.mediaList.get(1);
        assertEquals(0, clip.trimStart);
        assertEquals(4000, clip.trimEnd);
        assertEquals(4000, second.trimStart);
        assertEquals(10000, second.trimEnd);
        // The list now holds clip 0 to 4000, second 4000 to 10000, the earlier tail 6000 to 10000
        // and the 5000 ms other clip, for 19000 ms in total.
        assertEquals(4000 + 6000 + 4000 + 5000, activity.editor.totalDuration);
    }

    /**
     * Crops the left part (x 0.1..0.5 of the shown clip) and returns the texture area it got.
     */
    private RectF cropLeftPart(int rotation, boolean mirrored) {
        // Both coordinate sets are reset to fresh copies, so every call starts from an uncropped
        // texture whatever the call before it left behind.
        clip.textureCoords = TextureCoords.DEFAULT_COORDS.clone();
        clip.cropCoords = TextureCoords.DEFAULT_COORDS.clone();
        clip.setRotation(rotation);
        clip.mirrored = mirrored;
        activity.editor.jumpToMedia(0);
        activity.openCrop();
        settle();
        CropView crop = activity.cropView;
        assertNotNull(crop);
        // The area is in fractions of the shown clip: x from 0.1 to 0.5, at full height.
        crop.cropOpView.setCropArea(new RectF(0.1f, 0f, 0.5f, 1f));
        crop.sureButton.performClick();
        settle();
        // Reads back the texture area that the confirmed crop wrote into the clip's texture
        // coordinates.
        return clip.getBounds(clip.textureCoords);
    }

    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.001f);
        assertEquals(expected.top, actual.top, 0.001f);
        assertEquals(expected.right, actual.right, 0.001f);
        assertEquals(expected.bottom, actual.bottom, 0.001f);
    }

    @Test
    public void cropBoxMapsOntoTheTurnedOrMirroredTexture() {
        // With no turn and no mirror, the shown area and the texture area are the same.
        assertRect(new RectF(0.1f, 0f, 0.5f, 1f), cropLeftPart(0, false));
        // A quarter turn puts the shown left part on a band of the texture's rows.
        assertRect(new RectF(0f, 0.5f, 1f, 0.9f), cropLeftPart(90, false));
        // A three-quarter turn maps shown x 0.1 to 0.5 straight onto rows 0.1 to 0.5. The quarter
        // turn above gives 1 − 0.5 to 1 − 0.1, that is 0.5 to 0.9.
        assertRect(new RectF(0f, 0.1f, 1f, 0.5f), cropLeftPart(270, false));
        // A mirrored clip shows its texture's right part on the left.
        assertRect(new RectF(0.5f, 0f, 0.9f, 1f), cropLeftPart(0, true));
    }
}
