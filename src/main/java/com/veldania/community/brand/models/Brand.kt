/*
 * A brand-details response, which the view model uses only when status is 200.
 */
package com.veldania.community.brand.models

data class Brand(
    var message: String,
    var status: Int,
    var response: BrandResponse
)
