/*
 * Builds the media list for the editor from the items in the activity's select adapter, working in
 * the background as a ThreadUtils.SimpleTask. First it runs MetadataLoadTask on the IO pool over
 * the selected videos and waits for it. Then it turns every item into a VideoMedia or ImageMedia.
 * onSuccess dismisses the loading dialog. When the list is non-empty it also stores the list in
 * MediaPickerActivity.selectedMedia and starts VideoMainActivity.
 */
package app.picker.listener;

import android.content.Intent;

import app.filter.util.LoadingDialog;
import app.gallery.folder.MediaItem;

import com.blankj.utilcode.util.ThreadUtils;
import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.VideoMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoadMediaTask extends ThreadUtils.SimpleTask<List<BaseMedia>> {
    public final MediaPickerActivity activity;
    public final LoadingDialog dialog;

    public LoadMediaTask(MediaPickerActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public List<BaseMedia> doInBackground() throws Throwable {
        List<MediaItem> items = activity.selectAdapter.items;
        List<MediaItem> videos = new ArrayList<>();
        List<BaseMedia> data = new ArrayList<>();
        // The metadata job must finish within 10 s. A timeout or failure propagates out of doInBackground() and
        // no list is returned.
        if (items != null) {
            for (MediaItem item : items) {
                if (item.isVideo) {
                    // videos is a separate list, so items MetadataLoadTask removes for an
                    // unreadable URI are still in items and are converted below.
                    videos.add(item);
                }
            }
            // read rotation and size of the selected videos, waiting at most 10 seconds
            ThreadUtils.getIoPool().submit(new MetadataLoadTask(this, videos)).get(10L, TimeUnit.SECONDS);
            for (MediaItem item : items) {
                // Videos keep their MediaStore duration in ms, while every image gets a fixed 4000
                // ms.
                BaseMedia media = (item.isVideo) ? new VideoMedia() : new ImageMedia();
                if (item.isVideo) {
                    media.duration = item.duration;
                } else {
                    media.duration = 4000L;
                }
                // path receives the MediaStore row id text, so row id 42 gives path "42", not a
                // file path.
                media.path = item.id;
                media.width = item.width;
                media.height = item.height;
                media.uri = item.uri;
                // orientation holds the rotation for videos and the MediaStore orientation for
                // images.
                media.setRotation(item.orientation);
                data.add(media);
            }
        }
        return data;
    }

    @Override
    public void onSuccess(List<BaseMedia> result) {
        showResult(dialog, result);
    }

    public void showResult(LoadingDialog dialog, List<BaseMedia> list) {
        dialog.dismiss();
        // A null or empty selection returns an empty list, which only dismisses the dialog.
        if (list.size() > 0) {
            MediaPickerActivity.selectedMedia = list;
            activity.startActivity(new Intent(activity, VideoMainActivity.class));
        }
    }
}
