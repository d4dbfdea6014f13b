/*
 * Link target read by Gson: "inner" maps to INNER and "blank" maps to EXTERNAL.
 */
package com.ixreto.bo_nauf;

import com.google.gson.annotations.SerializedName;

public enum eTarget {
    @SerializedName("inner")
    INNER,
    @SerializedName("blank")
    EXTERNAL

}
