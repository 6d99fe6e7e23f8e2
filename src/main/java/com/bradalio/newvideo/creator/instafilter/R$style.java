/*
 * Holds integer resource IDs for two theme styles and one other style.
 */
package com.bradalio.newvideo.creator.instafilter;

public final class R$style {
    public static final int AppBaseTheme = 2131886092;
    public static final int AppTheme = 2131886093;
    public static final int bottom_tabs_ll = 2131886763;
}
