/*
 * Parameters for fetching one page of a brand's details and posts, with a nullable user id.
 */
package com.veldania.community.brand.models.request

data class BrandDetailsRequest(
    val pageNo: Int,
    val brandId: String,
    val userId: String?
)
