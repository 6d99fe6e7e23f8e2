/*
 * When run, decodes the image at the entry's media uri through the application context and stores
 * the texture id FilterUtils.loadTexture returns in entry.texture.textureId.
 */
package app.music.player;

import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.VideoApplication;

public class ThumbnailTask implements Runnable {

    public final VideoPlayer.MediaEntry entry;

    public ThumbnailTask(VideoPlayer videoPlayer, VideoPlayer.MediaEntry entry) {
        this.entry = entry;
    }

    @Override
    public void run() {
        entry.texture.textureId = FilterUtils.loadTexture(FilterUtils.loadBitmapFromUri(VideoApplication.context, entry.media.uri), -1, true);
    }
}
