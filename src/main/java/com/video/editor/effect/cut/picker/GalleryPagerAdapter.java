/*
 * Supplies a ViewPager with three pages, each a three-column grid with a centred placeholder image
 * over it; positions 0, 1 and 2 show the video, image and all-media adapters under the titles
 * Video, Image and All. instantiateItem builds a page and stores its placeholder in the field for
 * that position. setPlaceholderHidden later toggles that stored placeholder by the same index. The
 * page key is the FrameLayout itself, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package com.video.editor.effect.cut.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.picker.utils.MediaPickerImageAdapter;
import com.video.editor.effect.cut.picker.utils.MediaPickerImageDecoration;

/**
 * The adapters are held here and set on every newly built grid, so a rebuilt page shows the same
 * adapter instance as before.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    public RecyclerView.Adapter videoAdapter;
    public RecyclerView.Adapter imageAdapter;
    public RecyclerView.Adapter allAdapter;
    /**
     * Each field is null until its page is built with a non-null adapter, then refers to the
     * placeholder of the latest such page.
     */
    public View videoPlaceholder, imagePlaceholder, allPlaceholder;
    /**
     * Takes the image adapter first and the video adapter second, while page position 0 shows the
     * video one.
     */
    public GalleryPagerAdapter(MediaPickerImageAdapter imageAdapter, MediaPickerImageAdapter videoAdapter, RecyclerView.Adapter allAdapter) {
        this.videoAdapter = videoAdapter;
        this.imageAdapter = imageAdapter;
        this.allAdapter = allAdapter;
    }

    /**
     * tabIndex uses the page positions (0 video, 1 image, 2 all); any other index, or a page not
     * yet built, is ignored. GONE is used so a hidden placeholder takes no layout space.
     */
    public void setPlaceholderHidden(int tabIndex, boolean hidden) {
        if (tabIndex == 0 && videoPlaceholder != null) {
            videoPlaceholder.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        else if (tabIndex == 1 && imagePlaceholder != null) {
            imagePlaceholder.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        else if (tabIndex == 2 && allPlaceholder != null) {
            allPlaceholder.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getCount() { return 3; }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) { return view == o; }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Context ctx = container.getContext();
        final FrameLayout frame = new FrameLayout(ctx);

        // The grid decoration gets a 160 dp bottom value, the same 160 dp used as the
        // placeholder's bottom margin below.
        final RecyclerView recyclerView = new RecyclerView(container.getContext());
        final int bottom = FilterUtils.dpToPx(container.getContext(), 160f);
        recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 3));
        recyclerView.addItemDecoration(new MediaPickerImageDecoration(bottom));

        final View ph = new View(container.getContext());
        final int width = FilterUtils.dpToPx(container.getContext(), 184f);
        final int height = FilterUtils.dpToPx(container.getContext(), 171f);
        FrameLayout.LayoutParams phParams = new FrameLayout.LayoutParams(width, height);
        ph.setBackgroundResource(R.drawable.gallery_none);
        // With CENTER gravity, the 160 dp bottom margin moves the placeholder upward in the frame
        // instead of pinning it to the bottom.
        phParams.gravity = Gravity.CENTER;
        phParams.bottomMargin = FilterUtils.dpToPx(container.getContext(), 160f);
        ph.setLayoutParams(phParams);

        // If the adapter for this position is null, the grid gets no adapter and no field stores
        // the placeholder, so it stays visible and setPlaceholderHidden cannot reach it.
        if (position == 0 && videoAdapter != null) {
            recyclerView.setAdapter(videoAdapter);
            videoPlaceholder = ph;
        }
        else if (position == 1 && imageAdapter != null) {
            recyclerView.setAdapter(imageAdapter);
            imagePlaceholder = ph;
        }
        else if (position == 2 && allAdapter != null) {
            allPlaceholder = ph;
            recyclerView.setAdapter(allAdapter);
        }
        // A page built after the scan result arrived starts with the placeholder its grid needs.
        RecyclerView.Adapter shown = recyclerView.getAdapter();
        // For example, an adapter with 0 items leaves the placeholder visible, and one with 12
        // items hides it.
        ph.setVisibility(shown != null && shown.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        // Add RecyclerView first with MATCH_PARENT
        frame.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Add placeholder on top
        frame.addView(ph, phParams);
        // The frame goes into the container and is returned as the page key, so destroyItem can
        // cast the key back to a View and remove it.
        container.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "Video";
        }
        else if (position == 1) {
            return "Image";
        }
        else if (position == 2) {
            return "All";
        }
        // Positions outside 0 to 2 get an empty title.
        return "";
    }
}
