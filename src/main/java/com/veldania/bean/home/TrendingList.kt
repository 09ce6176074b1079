/*
 * Holds two optional lists of trending search entries, trends and popular.
 */
package com.veldania.bean.home

data class TrendingList(
    var trends: List<TrendingData>? = null,
    var popular: List<TrendingData>? = null
)
