/*
 * Gson model for the shouldRate reply, which carries a single rate flag.
 */
package com.ixreto.bo_nauf.network.responce

data class RateResponse(
    val rate: Boolean
)
