/*
 * Response model carrying a boolean status and a code string, both non-nullable.
 */
package com.ixreto.bo_nauf.network.responce

data class SendRateResponse(val status: Boolean, val code: String)
