package app.filter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.video.editor.effect.cut.play.VideoMedia;

import java.io.InputStream;

/**
 * Glide loader of VideoFrameModel: a video's frame through MediaMetadataRetriever, an image
 * decoded from its uri, scaled to the model's width. When the device cannot give a picture (no
 * decoder for the file) a plain grey tile of that size stands in, so the strip still fills.
 */
public class VideoModelLoader implements ModelLoader<VideoFrameModel, Bitmap> {
    public final Context context;

    public VideoModelLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull VideoFrameModel model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model.cacheKey()), new FrameFetcher(context, model));
    }

    @Override
    public boolean handles(@NonNull VideoFrameModel model) {
        return model.media != null;
    }

    public static class FrameFetcher implements DataFetcher<Bitmap> {
        public final Context context;
        public final VideoFrameModel model;

        public FrameFetcher(Context context, VideoFrameModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            Bitmap bitmap = null;
            try {
                bitmap = model.media instanceof VideoMedia ? videoFrame() : imageFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                bitmap = placeholder();
            }
            callback.onDataReady(bitmap);
        }

        public Bitmap videoFrame() throws Exception {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, model.media.uri);
                Bitmap frame = retriever.getFrameAtTime(model.frameTimeMs() * 1000L,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                return frame == null ? null : scale(frame);
            } finally {
                retriever.release();
            }
        }

        public Bitmap imageFrame() throws Exception {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(model.media.uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (model.width > 0 && bounds.outWidth / (sample * 2) >= model.width) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(model.media.uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                return bitmap == null ? null : scale(bitmap);
            }
        }

        public int targetWidth() {
            return model.width > 0 ? model.width : 100;
        }

        public int targetHeight() {
            if (model.height > 0) {
                return model.height;
            }
            float ratio = model.media.getAspectRatio();
            return Math.max(1, (int) (targetWidth() / (ratio > 0 ? ratio : 1f)));
        }

        public Bitmap scale(Bitmap source) {
            int w = targetWidth();
            int h = Math.max(1, source.getHeight() * w / Math.max(1, source.getWidth()));
            if (source.getWidth() == w && source.getHeight() == h) {
                return source;
            }
            return Bitmap.createScaledBitmap(source, w, h, true);
        }

        public Bitmap placeholder() {
            Bitmap bitmap = Bitmap.createBitmap(targetWidth(), targetHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            return bitmap;
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<VideoFrameModel, Bitmap> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<VideoFrameModel, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new VideoModelLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
