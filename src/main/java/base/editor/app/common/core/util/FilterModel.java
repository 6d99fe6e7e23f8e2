package base.editor.app.common.core.util;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.util.Objects;

/**
 * Glide model of a filter thumbnail: an image from the assets shown through one filter.
 * FilterModelLoader loads it; equal models share Glide's cache entry.
 */
public class FilterModel {
    public final GPUFilterType filterType;
    public final String assetPath;

    public FilterModel(GPUFilterType filterType, String assetPath) {
        this.filterType = filterType;
        this.assetPath = assetPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterModel)) return false;
        FilterModel other = (FilterModel) o;
        return filterType == other.filterType && Objects.equals(assetPath, other.assetPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterType, assetPath);
    }

    @Override
    public String toString() {
        return "FilterModel{" + filterType + ", " + assetPath + "}";
    }
}
