/*
 * Holds up to four URLs for one image at increasing sizes and picks one of them from the screen
 * width that the App singleton reports.
 */
package com.ixreto.bo_nauf.network.responce.dto;

import android.text.TextUtils;

import com.ixreto.bo_nauf.App;

public class ImageObj {
    private String small = null;
    private String medium = null;
    private String large = null;
    private String xLarge = null;

    public ImageObj() {
    }

    public ImageObj(String small, String medium, String large, String xLarge) {
        this.small = small;
        this.medium = medium;
        this.large = large;
        this.xLarge = xLarge;
    }

    /**
     * Widths are inclusive upper bounds: 640 gets small, 720 gets medium, 1080 gets large and 1440
     * gets xLarge. The chosen URL can still be null.
     */
    public String getImage() {
        int width = App.getInstance().getScreenWidth();
        if (width <= 640) {
            return small;
        } else if (width <= 750) {
            return medium;
        } else if (width <= 1080) {
            return large;
        } else {
            return xLarge;
        }
    }

    public boolean isValid() {
        return !(TextUtils.isEmpty(small) && TextUtils.isEmpty(medium) && TextUtils.isEmpty(large) && TextUtils.isEmpty(xLarge));
    }
}
