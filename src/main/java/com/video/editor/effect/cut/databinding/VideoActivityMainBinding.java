/*
 * Binds the video_activity_main layout to code as a view binding. The inflate overloads create the
 * view tree from that layout, optionally add it to a parent, and hand the root to bind. bind looks
 * up every required child by resource id in a fixed order and stops at the first one that is
 * absent. A completed lookup yields a binding that holds just the root FrameLayout. An absent
 * child ends in a NullPointerException naming its id, so no binding is created for a partial tree,
 * and callers reach the tree only through getRoot.
 */
package com.video.editor.effect.cut.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fast.square.video.editor.R;
import com.video.editor.effect.cut.view.SingleEdit;
import com.video.editor.effect.cut.view.VideoMusic;
import com.video.editor.effect.cut.view.VideoSurfaceView;

/**
 * Implements ViewBinding so callers can treat it like any other binding. Instances come from bind
 * or inflate, which check the whole tree before the public constructor runs.
 */
public final class VideoActivityMainBinding implements ViewBinding {
    /**
     * The top view of the inflated layout. bind casts it to FrameLayout, so the layout's root must
     * be a FrameLayout or bind fails with ClassCastException.
     */
    @NonNull
    public final FrameLayout rootView;

    /**
     * Takes one argument per required child, in the same order bind looks them up. The non-null
     * annotations hold because bind calls this only after every lookup has succeeded; a direct
     * caller gets none of those checks.
     */
    public VideoActivityMainBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout FrameLayout1, @NonNull ConstraintLayout bIndi,
            @NonNull ImageView backBtn, @NonNull FrameLayout bannerContainer,
            @NonNull Space bottomSpace, @NonNull View centerLine,
            @NonNull ConstraintLayout effectOpP, @NonNull View effectRedo,
            @NonNull View effectUndo, @NonNull FrameLayout fxUiLyToolBar,
            @NonNull ConstraintLayout glParent, @NonNull RecyclerView homeMainFunc,
            @NonNull ImageView imgBackground, @NonNull ImageView imgCorp, @NonNull ImageView imgEdit,
            @NonNull ImageView imgFrame, @NonNull LinearLayout itemBackground,
            @NonNull LinearLayout itemCorp, @NonNull RelativeLayout itemCorpRelative,
            @NonNull LinearLayout itemEdit, @NonNull RelativeLayout itemEditTwp,
            @NonNull LinearLayout itemFilter, @NonNull LinearLayout itemMusic,
            @NonNull RelativeLayout itemScale, @NonNull LinearLayout layoutPager,
            @NonNull TextView mainCurrentMs, @NonNull TextView mainTotalMs,
            @NonNull VideoMusic musicLayout, @NonNull ImageView originalSound,
            @NonNull View playBthHome, @NonNull ConstraintLayout previewP,
            @NonNull RelativeLayout rlBackgroundImage, @NonNull RelativeLayout rlBackgroundText,
            @NonNull RelativeLayout rlBlurText, @NonNull RelativeLayout rlFrameText,
            @NonNull RelativeLayout rlStickerText, @NonNull TextView saveBtn,
            @NonNull RelativeLayout sb, @NonNull SingleEdit singleEdit,
            @NonNull FrameLayout squareUiBlurBackground, @NonNull FrameLayout topBar,
            @NonNull TextView txtBackground, @NonNull TextView txtBlur, @NonNull TextView txtFrame,
            @NonNull TextView txtSticker, @NonNull FrameLayout videoFullTool,
            @NonNull VideoSurfaceView videoSurface, @NonNull RecyclerView vpRv) {
        // Only the root is kept; the child views are just required to exist.
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the same root view on every call, the one passed to bind or produced by inflate.
        return rootView;
    }

    @NonNull
    public static VideoActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attach false, the tree is detached and its root's layout_ attributes
        // get no parent to build layout params from. The caller must attach getRoot itself, for
        // example through setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot always false, because with true LayoutInflater returns the
        // parent instead of the layout's root, and bind would then search and cast the wrong view.
        // The parent is still passed so the root's layout_ attributes become layout params suited
        // to it.
        View root = inflater.inflate(R.layout.video_activity_main, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly. The tree is added before bind checks its children, so a failing bind leaves it
        // already attached.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind's checks and exception apply unchanged to a freshly inflated tree.
        return bind(root);
    }

    @NonNull
    public static VideoActivityMainBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after a break it still holds the id whose
        // lookup failed, which the error path below turns into a name.
        int id;
        // Each lookup first sets id, then breaks out of this block if findViewById returns null.
        // The block always ends in a return, so the code after it runs only for a missing view.
        // Because lookups run in a fixed order, only the first absent id is reported: if back_btn
        // and save_btn were both absent, the message names back_btn.
        missingId: {
            id = R.id.FrameLayout1;
            // findViewById searches rootView and its whole subtree. The result type is inferred
            // from the variable, so a view with this id but of another class throws
            // ClassCastException here instead of reaching the missing-id path.
            FrameLayout FrameLayout1 = rootView.findViewById(id);
            if (FrameLayout1 == null) {
                break missingId;
            }

            id = R.id.b_indi;
            ConstraintLayout bIndi = rootView.findViewById(id);
            if (bIndi == null) {
                break missingId;
            }

            id = R.id.back_btn;
            ImageView backBtn = rootView.findViewById(id);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.banner_container;
            FrameLayout bannerContainer = rootView.findViewById(id);
            if (bannerContainer == null) {
                break missingId;
            }

            id = R.id.bottom_space;
            Space bottomSpace = rootView.findViewById(id);
            if (bottomSpace == null) {
                break missingId;
            }

            id = R.id.center_line;
            View centerLine = rootView.findViewById(id);
            if (centerLine == null) {
                break missingId;
            }

            id = R.id.effect_op_p;
            ConstraintLayout effectOpP = rootView.findViewById(id);
            if (effectOpP == null) {
                break missingId;
            }

            id = R.id.effect_redo;
            View effectRedo = rootView.findViewById(id);
            if (effectRedo == null) {
                break missingId;
            }

            id = R.id.effect_undo;
            View effectUndo = rootView.findViewById(id);
            if (effectUndo == null) {
                break missingId;
            }

            id = R.id.fx_ui_ly_tool_bar;
            FrameLayout fxUiLyToolBar = rootView.findViewById(id);
            if (fxUiLyToolBar == null) {
                break missingId;
            }

            id = R.id.gl_parent;
            ConstraintLayout glParent = rootView.findViewById(id);
            if (glParent == null) {
                break missingId;
            }

            id = R.id.home_main_func;
            RecyclerView homeMainFunc = rootView.findViewById(id);
            if (homeMainFunc == null) {
                break missingId;
            }

            id = R.id.img_background;
            ImageView imgBackground = rootView.findViewById(id);
            if (imgBackground == null) {
                break missingId;
            }

            id = R.id.img_corp;
            ImageView imgCorp = rootView.findViewById(id);
            if (imgCorp == null) {
                break missingId;
            }

            id = R.id.img_edit;
            ImageView imgEdit = rootView.findViewById(id);
            if (imgEdit == null) {
                break missingId;
            }

            id = R.id.img_frame;
            ImageView imgFrame = rootView.findViewById(id);
            if (imgFrame == null) {
                break missingId;
            }

            id = R.id.item_background;
            LinearLayout itemBackground = rootView.findViewById(id);
            if (itemBackground == null) {
                break missingId;
            }

            id = R.id.item_corp;
            LinearLayout itemCorp = rootView.findViewById(id);
            if (itemCorp == null) {
                break missingId;
            }

            // item_corp above and item_Corp here are distinct ids that differ only in letter case.
            // The first must be a LinearLayout and this one a RelativeLayout, and both must be
            // present.
            id = R.id.item_Corp;
            RelativeLayout itemCorpRelative = rootView.findViewById(id);
            if (itemCorpRelative == null) {
                break missingId;
            }

            id = R.id.item_edit;
            LinearLayout itemEdit = rootView.findViewById(id);
            if (itemEdit == null) {
                break missingId;
            }

            id = R.id.item_edit_twp;
            RelativeLayout itemEditTwp = rootView.findViewById(id);
            if (itemEditTwp == null) {
                break missingId;
            }

            id = R.id.item_filter;
            LinearLayout itemFilter = rootView.findViewById(id);
            if (itemFilter == null) {
                break missingId;
            }

            id = R.id.item_music;
            LinearLayout itemMusic = rootView.findViewById(id);
            if (itemMusic == null) {
                break missingId;
            }

            id = R.id.item_scale;
            RelativeLayout itemScale = rootView.findViewById(id);
            if (itemScale == null) {
                break missingId;
            }

            id = R.id.layout_pager;
            LinearLayout layoutPager = rootView.findViewById(id);
            if (layoutPager == null) {
                break missingId;
            }

            id = R.id.main_current_ms;
            TextView mainCurrentMs = rootView.findViewById(id);
            if (mainCurrentMs == null) {
                break missingId;
            }

            id = R.id.main_total_ms;
            TextView mainTotalMs = rootView.findViewById(id);
            if (mainTotalMs == null) {
                break missingId;
            }

            // The view under musicLayout must be a VideoMusic or a subclass of it, so the layout
            // has to declare that custom view for this id.
            id = R.id.musicLayout;
            VideoMusic musicLayout = rootView.findViewById(id);
            if (musicLayout == null) {
                break missingId;
            }

            id = R.id.original_sound;
            ImageView originalSound = rootView.findViewById(id);
            if (originalSound == null) {
                break missingId;
            }

            id = R.id.play_bth_home;
            View playBthHome = rootView.findViewById(id);
            if (playBthHome == null) {
                break missingId;
            }

            id = R.id.preview_p;
            ConstraintLayout previewP = rootView.findViewById(id);
            if (previewP == null) {
                break missingId;
            }

            id = R.id.rl_background_image;
            RelativeLayout rlBackgroundImage = rootView.findViewById(id);
            if (rlBackgroundImage == null) {
                break missingId;
            }

            id = R.id.rl_background_text;
            RelativeLayout rlBackgroundText = rootView.findViewById(id);
            if (rlBackgroundText == null) {
                break missingId;
            }

            id = R.id.rl_blur_text;
            RelativeLayout rlBlurText = rootView.findViewById(id);
            if (rlBlurText == null) {
                break missingId;
            }

            id = R.id.rl_frame_text;
            RelativeLayout rlFrameText = rootView.findViewById(id);
            if (rlFrameText == null) {
                break missingId;
            }

            id = R.id.rl_sticker_text;
            RelativeLayout rlStickerText = rootView.findViewById(id);
            if (rlStickerText == null) {
                break missingId;
            }

            id = R.id.save_btn;
            TextView saveBtn = rootView.findViewById(id);
            if (saveBtn == null) {
                break missingId;
            }

            id = R.id.sb;
            RelativeLayout sb = rootView.findViewById(id);
            if (sb == null) {
                break missingId;
            }

            // As with musicLayout, single_edit must resolve to a SingleEdit, and video_surface
            // below must resolve to a VideoSurfaceView.
            id = R.id.single_edit;
            SingleEdit singleEdit = rootView.findViewById(id);
            if (singleEdit == null) {
                break missingId;
            }

            id = R.id.square_ui_blur_background;
            FrameLayout squareUiBlurBackground = rootView.findViewById(id);
            if (squareUiBlurBackground == null) {
                break missingId;
            }

            id = R.id.top_bar;
            FrameLayout topBar = rootView.findViewById(id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.txt_background;
            TextView txtBackground = rootView.findViewById(id);
            if (txtBackground == null) {
                break missingId;
            }

            id = R.id.txt_blur;
            TextView txtBlur = rootView.findViewById(id);
            if (txtBlur == null) {
                break missingId;
            }

            id = R.id.txt_frame;
            TextView txtFrame = rootView.findViewById(id);
            if (txtFrame == null) {
                break missingId;
            }

            id = R.id.txt_sticker;
            TextView txtSticker = rootView.findViewById(id);
            if (txtSticker == null) {
                break missingId;
            }

            id = R.id.video_full_tool;
            FrameLayout videoFullTool = rootView.findViewById(id);
            if (videoFullTool == null) {
                break missingId;
            }

            id = R.id.video_surface;
            VideoSurfaceView videoSurface = rootView.findViewById(id);
            if (videoSurface == null) {
                break missingId;
            }

            // Last required lookup. Reaching the return below means every id above resolved to a
            // view of its declared type.
            id = R.id.vp_rv;
            RecyclerView vpRv = rootView.findViewById(id);
            if (vpRv == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so it needs no id of its own. The remaining
            // arguments follow the constructor's parameter order, which matches the lookup order
            // above.
            return new VideoActivityMainBinding((FrameLayout) rootView, FrameLayout1, bIndi,
                    backBtn, bannerContainer, bottomSpace, centerLine, effectOpP, effectRedo,
                    effectUndo, fxUiLyToolBar, glParent, homeMainFunc, imgBackground, imgCorp,
                    imgEdit, imgFrame, itemBackground, itemCorp, itemCorpRelative, itemEdit,
                    itemEditTwp, itemFilter, itemMusic, itemScale, layoutPager, mainCurrentMs,
                    mainTotalMs, musicLayout, originalSound, playBthHome, previewP,
                    rlBackgroundImage, rlBackgroundText, rlBlurText, rlFrameText, rlStickerText,
                    saveBtn, sb, singleEdit, squareUiBlurBackground, topBar, txtBackground, txtBlur,
                    txtFrame, txtSticker, videoFullTool, videoSurface, vpRv);
        }
        // Turns the failing numeric id back into its resource name, in package:type/entry form, so
        // the message shows which layout id is absent instead of a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, which keeps the NonNull contract of bind. Both inflate
        // overloads pass this exception on to their callers.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
