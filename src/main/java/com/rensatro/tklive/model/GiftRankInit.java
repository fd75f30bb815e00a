/*
 * Response listing ranking tabs and their child tabs as TabItem lists.
 */
package com.rensatro.tklive.model;

import java.util.List;

public class GiftRankInit extends BaseResult {

	public List<TabItem> tabs;
	public List<TabItem> tabs_children;
}
