package video.filter;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import gpu.filter.FilterBase;

/**
 * The colour filter slot of the chain, one per GPUFilterType. The per-type shaders are not part
 * of this project, so every type draws its input unchanged.
 */
public class GpuFilterWrapper extends FilterBase {
    public final GPUFilterType filterType;

    public GpuFilterWrapper(GPUFilterType filterType) {
        super();
        this.filterType = filterType != null ? filterType : GPUFilterType.NOFILTER;
    }
}
