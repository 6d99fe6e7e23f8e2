/*
 * Holds the integer resource ID for the application's name string.
 */
package com.bradalio.newvideo.creator.instafilter;

public final class R$string {
    public static final int app_name = 2131820574;
}
