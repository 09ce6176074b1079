/*
 * One search suggestion: its link, display text and ranking position.
 */
package com.veldania.bean.home;

public class TrendingData {
	public String searchLink;
	public int ranking;
	public String searchTxt;
}
