/*
 * Gson model for one package entry, with each property mapped to its JSON key by @SerializedName.
 */
package com.ixreto.bo_nauf.network.responce

import com.ixreto.bo_nauf.eTarget
import com.ixreto.bo_nauf.network.responce.dto.Remark
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves null instead of failing. Price
 * comes both as display text (price) and as a number (priceInt).
 */
data class Package(
    @SerializedName("dest")
    val dest: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("inStock")
    val inStock: Boolean?,
    @SerializedName("link")
    val link: String?,
    @SerializedName("month")
    val month: String?,
    @SerializedName("pckId")
    val pckId: Int?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("price_int")
    val priceInt: Int?,
    @SerializedName("remark")
    val remark: Remark?,
    @SerializedName("share")
    val share: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("target")
    val target: eTarget?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("transfer")
    val transfer: Boolean?,
    @SerializedName("type")
    val type: String?
)
