package com.video.editor.effect.cut.play;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import gpu.filter.TextureCoords;

/**
 * One picked item on the editor's timeline: its source, size, rotation and the edits made to it
 * (filter, mirror, crop). Geometry arrays hold four x,y pairs in the unit square, in the order
 * bottom-left, bottom-right, top-left, top-right.
 */
public abstract class BaseMedia implements Parcelable {
    public Uri uri;
    /** Source text of the item (the media store id for picked items); informational only. */
    public String path;
    /** Length of the source in ms (images: how long they show). */
    public long duration;
    public int width;
    public int height;
    /** Clockwise turn in degrees: 0, 90, 180 or 270. */
    public int rotation;
    public boolean mirrored;
    public GPUFilterType filterType = GPUFilterType.NOFILTER;
    /** Part of the source texture that is drawn. */
    public float[] textureCoords = TextureCoords.DEFAULT_COORDS.clone();
    /** The crop quad as the crop screen shows it. */
    public float[] cropCoords = TextureCoords.DEFAULT_COORDS.clone();

    public BaseMedia() {
    }

    protected BaseMedia(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
        mirrored = in.readInt() != 0;
        int filter = in.readInt();
        filterType = filter < 0 ? null : GPUFilterType.values()[filter];
        textureCoords = in.createFloatArray();
        cropCoords = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotation);
        dest.writeInt(mirrored ? 1 : 0);
        dest.writeInt(filterType == null ? -1 : filterType.ordinal());
        dest.writeFloatArray(textureCoords);
        dest.writeFloatArray(cropCoords);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The played length in ms. */
    public long getDuration() {
        return duration;
    }

    /** The slider value of an image's show time: its duration in ms. */
    public long getProgress() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Turns are kept in 0..359. */
    public void setRotation(int rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    /** Width over height as shown (swapped for a quarter turn), 1 when a size is unknown. */
    public float getAspectRatio() {
        if (width <= 0 || height <= 0) {
            return 1.0F;
        }
        if (rotation == 90 || rotation == 270) {
            return (float) height / width;
        }
        return (float) width / height;
    }

    /**
     * Letterbox quad in normalised device coordinates that fits the whole media inside a surface
     * of a positive size; the preview and the export draw with it.
     */
    public float[] getFitVertices(int surfaceWidth, int surfaceHeight) {
        float mediaRatio = getAspectRatio();
        int adjustedW;
        int adjustedH;
        // A media wider than the surface fills the width. Example: surface 1080x1920 with
        // ratio 1.778 gives 1080x607.
        if (mediaRatio > (((float) surfaceWidth) * 1.0f) / surfaceHeight) {
            adjustedW = surfaceWidth;
            adjustedH = (int) ((((float) surfaceWidth) * 1.0f) / mediaRatio);
        } else {
            adjustedW = (int) (mediaRatio * ((float) surfaceHeight) * 1.0f);
            adjustedH = surfaceHeight;
        }
        // Fraction of the surface left empty on each axis. The quad spans -1+v to 1-v, so its
        // height is 2 * adjustedH / surfaceHeight; for the example, v = 0.684 and y runs from
        // -0.316 to 0.316.
        float u = ((float) (surfaceWidth - adjustedW)) / ((float) surfaceWidth);
        float v = ((float) (surfaceHeight - adjustedH)) / ((float) surfaceHeight);
        // Vertex order is bottom-left, bottom-right, top-left, top-right, as a triangle strip.
        return new float[]{-1.0f + u, -1.0f + v, 1.0f - u, -1.0f + v, -1.0f + u, 1.0f - v, 1.0f - u, 1.0f - v};
    }

    /** A deep copy of the same class. */
    public BaseMedia copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return create(parcel);
        } finally {
            parcel.recycle();
        }
    }

    protected abstract BaseMedia create(Parcel in);

    /** Bounds of x,y pairs; null for a null or empty array. */
    public RectF getBounds(float[] coords) {
        if (coords == null || coords.length < 2) {
            return null;
        }
        RectF bounds = new RectF(coords[0], coords[1], coords[0], coords[1]);
        for (int i = 2; i + 1 < coords.length; i += 2) {
            bounds.union(coords[i], coords[i + 1]);
        }
        return bounds;
    }

    public RectF getCropBounds() {
        return getBounds(cropCoords);
    }

    /** The corner of area nearest to x,y, numbered round: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
    public int getCornerIndex(float x, float y, RectF area) {
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int corner = 0; corner < 4; corner++) {
            float dx = cornerX(corner, area) - x;
            float dy = cornerY(corner, area) - y;
            float distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = corner;
            }
        }
        return best;
    }

    /** Writes corner {@code corner} of area into point {@code point} of coords. */
    public void setCorner(int point, int corner, RectF area, float[] coords) {
        coords[2 * point] = cornerX(corner, area);
        coords[2 * point + 1] = cornerY(corner, area);
    }

    private static float cornerX(int corner, RectF area) {
        return corner == 0 || corner == 3 ? area.left : area.right;
    }

    private static float cornerY(int corner, RectF area) {
        return corner < 2 ? area.top : area.bottom;
    }
}
