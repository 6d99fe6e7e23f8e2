/*
 * Holds integer IDs for three color resources, used in resource lookups.
 */
package com.bradalio.newvideo.creator.instafilter;

public final class R$color {
    public static final int black = 2131099683;
    public static final int transparent = 2131099875;
    public static final int white = 2131099883;
}
