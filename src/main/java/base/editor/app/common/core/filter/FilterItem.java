package base.editor.app.common.core.filter;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

/**
 * One row of the filter list: the label under the thumbnail and the filter it applies.
 */
public class FilterItem {
    public final String name;
    public final GPUFilterType type;

    public FilterItem(String name, GPUFilterType type) {
        this.name = name;
        this.type = type;
    }
}
