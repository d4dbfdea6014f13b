/*
 * Gson model of a search reply: nullable filters plus a mutable package list.
 */
package com.ixreto.bo_nauf.network.responce

import com.ixreto.bo_nauf.network.responce.dto.Package
import com.google.gson.annotations.SerializedName

data class SearchResponse(@SerializedName("filters") val filters: Filters?, @SerializedName("packages") val packages: MutableList<Package>?)
