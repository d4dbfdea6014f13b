/*
 * Gson banner model with nullable, read-only file and link fields.
 */
package com.ixreto.bo_nauf.network.responce.dto

import com.google.gson.annotations.SerializedName

data class SearchBanner(
    @SerializedName("file") val file: String?,
    @SerializedName("link") val link: String?
)
