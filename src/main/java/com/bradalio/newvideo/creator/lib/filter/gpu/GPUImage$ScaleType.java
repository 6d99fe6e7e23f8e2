/*
 * Declares four named scaling modes, the only instances of this enum.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

public enum GPUImage$ScaleType {
    CENTER_INSIDE,
    CENTER_CROP,
    LEFT_INSIDE,
    RIGHT_INSIDE;

    private GPUImage$ScaleType() {
    }
}
