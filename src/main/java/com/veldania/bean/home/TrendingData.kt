/*
 * Holds one trending search entry: its link, display text and ranking.
 */
package com.veldania.bean.home

data class TrendingData(
    var searchLink: String? = null,
    var searchTxt: String? = null,
    var ranking: Int = 0
)
