package editor.crop;

import android.graphics.RectF;

import com.video.editor.effect.cut.crop.CropView;
import com.video.editor.effect.cut.play.BaseMedia;

import java.util.List;

import app.music.player.VideoPlayer;
import video.render.VideoRenderer;

/**
 * Runs once the crop preview box has its size (width x height px): gives the crop panel its own
 * player on its own renderer, puts the crop box on the media's current crop and marks the ratio
 * it has in the list.
 */
public class CropLayoutTask implements Runnable {
    public final CropView crop;
    public final List<BaseMedia> medias;
    public final int width;
    public final int height;

    public CropLayoutTask(CropView crop, List<BaseMedia> medias, int width, int height) {
        this.crop = crop;
        this.medias = medias;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (crop.player != null || medias == null || medias.isEmpty()) {
            return;
        }
        VideoPlayer player = new VideoPlayer(crop);
        crop.player = player;
        VideoRenderer renderer = crop.renderer;
        if (renderer != null) {
            renderer.frameSource = player;
            renderer.geometry = player;
            renderer.texCoordProvider = player;
            renderer.frameListener = player;
        }
        player.setMediaList(medias);

        BaseMedia media = medias.get(0);
        RectF bounds = media.getCropBounds();
        if (bounds == null || bounds.width() <= 0f || bounds.height() <= 0f) {
            bounds = new RectF(0f, 0f, 1f, 1f);
        }
        boolean whole = bounds.width() >= 0.999f && bounds.height() >= 0.999f;
        int index = whole ? 0 : crop.adapter.findRatioIndex(bounds.width() * width / (bounds.height() * height));
        if (whole) {
            crop.adapter.selectedPos = 0;
            crop.adapter.notifyItemChanged(0);
        }
        crop.cropOpView.setFree(index == 0);
        crop.cropOpView.setCropArea(bounds);
        if (crop.surfaceView != null) {
            crop.surfaceView.requestRender();
        }
    }
}
