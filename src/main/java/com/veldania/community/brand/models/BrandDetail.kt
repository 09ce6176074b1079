/*
 * A brand's id, image URLs, name, description and an integer follow value.
 */
package com.veldania.community.brand.models

data class BrandDetail(
    var id: String,
    var backgroundImage: String,
    var logo: String,
    var name: String,
    var description: String,
    var follow: Int
)
