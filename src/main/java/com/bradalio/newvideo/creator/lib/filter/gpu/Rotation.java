package com.bradalio.newvideo.creator.lib.filter.gpu;

/**
 * Clockwise rotation of a filter's input, in quarter turns.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Rotation in degrees: 0, 90, 180 or 270.
     */
    public int asInt() {
        return ordinal() * 90;
    }
}
