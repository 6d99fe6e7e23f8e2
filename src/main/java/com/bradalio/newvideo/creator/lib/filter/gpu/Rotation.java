package com.bradalio.newvideo.creator.lib.filter.gpu;

/**
 * Rotation of a filter's input; filters here draw it unrotated.
 */
public enum Rotation {
    NORMAL
}
