/*
 * Holds destination, month and price filter data from JSON and serves destination names as a
 * sorted list that is cached after its first build.
 */
package com.ixreto.bo_nauf.network.responce

import com.google.gson.annotations.SerializedName

data class Filters(
    @SerializedName("dest")
    val dest: HashMap<String, String>?,
    @SerializedName("months")
    val months: HashMap<String, String>?,
    @SerializedName("price")
    val price: Int?
) {
    private var destList: List<String>? = null
    fun setDestList(destList: List<String>?) {
        this.destList = destList
    }
    fun getDestList(): List<String>? {
        // setDestList replaces the cache, and setting null makes the next call rebuild it from
        // dest.
        if (destList == null){
            destList = dest?.values?.toList()?.sorted()
        }
        return destList
    }
}
