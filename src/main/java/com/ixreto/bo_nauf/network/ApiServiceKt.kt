package com.ixreto.bo_nauf.network

/**
 * Every base ends in "/", and only this one is used by ApiService.client.
 */
const val BASE_OUTSIDE_PRODUCTION = "https://app.tour-site.example/api/"
const val BASE_INSIDE_PRODUCTION = "https://backend.tour-cloud.example/api/app/"

const val BASE_URL_DEVELOP = "https://app.tour-site.example/develop/api/"
