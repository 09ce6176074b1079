/*
 * Groups search suggestions into two lists, popular and trends.
 */
package com.veldania.bean.home;

import java.util.List;

public class TrendingList {
	public List<TrendingData> popular;
	public List<TrendingData> trends;
}
