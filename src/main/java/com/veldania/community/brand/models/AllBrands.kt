/*
 * One page of the brand list response: message, status, total and brand entries.
 */
package com.veldania.community.brand.models

data class AllBrands(
        var message: String,
        var status: Int,
        var total: Int,
        var brands: MutableList<BrandDetail>
)
