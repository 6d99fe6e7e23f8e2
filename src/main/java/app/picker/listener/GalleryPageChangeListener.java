/*
 * Refills the gallery page the user selects from the activity's current album: page 0 shows
 * videos, 1 images, and 2 all items. The scroll callbacks do nothing.
 */
package app.picker.listener;

import androidx.viewpager.widget.ViewPager;

import com.video.editor.effect.cut.picker.MediaPickerActivity;

public class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
    public final MediaPickerActivity activity;

    public GalleryPageChangeListener(MediaPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no album, the page's adapter is cleared. The page's placeholder is hidden only when
        // the album's list is non-empty; with no album or a null list its placeholder state is
        // left as it was.
        if (position == 0) {
            if (activity.currentAlbum != null) activity.videoAdapter.setItems(activity.currentAlbum.videos);
            else activity.videoAdapter.setItems(null);
            if (activity.galleryAdapter != null && activity.currentAlbum!=null && activity.currentAlbum.videos != null)
                activity.galleryAdapter.setPlaceholderHidden(position, activity.currentAlbum.videos.size() > 0);
        } else if (position == 1) {
            if (activity.currentAlbum != null) activity.imageAdapter.setItems(activity.currentAlbum.images);
            else activity.imageAdapter.setItems(null);
            if (activity.galleryAdapter != null && activity.currentAlbum!=null && activity.currentAlbum.images != null)
                activity.galleryAdapter.setPlaceholderHidden(position, activity.currentAlbum.images.size() > 0);
        } else if (position == 2) {
            if (activity.currentAlbum != null) activity.allAdapter.setItems(activity.currentAlbum.all);
            else activity.allAdapter.setItems(null);
            if (activity.galleryAdapter != null && activity.currentAlbum!=null && activity.currentAlbum.all != null)
                activity.galleryAdapter.setPlaceholderHidden(position, activity.currentAlbum.all.size() > 0);
        }
    }
}
