/*
 * Plugs FilterModel into Glide. Factory builds the loader, and buildLoadData pairs a cache key
 * wrapping the model with a Fetcher. The Fetcher opens the asset at assetPath, decodes it to a
 * Bitmap and reports the result through Glide's callback. Because ObjectKey compares models with
 * FilterModel.equals, the key depends only on filter type and path.
 */
package base.editor.app.common.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a FilterModel's thumbnail as a Bitmap: the asset decoded as it is. The filter's colour
 * effect would need the GPU and the per-type shaders, which this project does not have.
 */
public class FilterModelLoader implements ModelLoader<FilterModel, Bitmap> {
    public final Context context;

    public FilterModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull FilterModel model, int width, int height, @NonNull Options options) {
        // Width, height and options are not used, so the full asset is decoded and the key does
        // not vary with the requested size.
        return new LoadData<>(new ObjectKey(model), new Fetcher(context, model));
    }

    @Override
    public boolean handles(@NonNull FilterModel model) {
        // A model without an asset path is declined, so open is never called with null.
        return model.assetPath != null;
    }

    public static class Fetcher implements DataFetcher<Bitmap> {
        public final Context context;
        public final FilterModel model;

        public Fetcher(Context context, FilterModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            // try-with-resources closes the asset stream once decoding ends, whether it succeeds
            // or throws.
            try (InputStream in = context.getAssets().open(model.assetPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null instead of throwing for unreadable data, so that case
                // becomes a load failure as well.
                if (bitmap == null) {
                    callback.onLoadFailed(new IOException("cannot decode " + model.assetPath));
                } else {
                    callback.onDataReady(bitmap);
                }
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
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
            // LOCAL marks the bitmap as read from the device rather than fetched remotely.
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<FilterModel, Bitmap> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<FilterModel, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each build returns a new loader holding the factory's context.
            return new FilterModelLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
