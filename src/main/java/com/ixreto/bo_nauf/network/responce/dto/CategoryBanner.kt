/*
 * Gson banner model; file and link are mutable vars, category and target read-only, all nullable.
 */
package com.ixreto.bo_nauf.network.responce.dto

import com.google.gson.annotations.SerializedName

data class CategoryBanner(@SerializedName("file") var file: String?, @SerializedName("link") var link: String?,
                          @SerializedName("category") val category: String?, @SerializedName("target") val target: String?)
