/*
 * A drawer entry fixed at construction: a title shown as text and the resource id of its icon
 * drawable.
 */
package com.belmebex.christuniversity.model;

public class NavDrawerDetails {
	private String title;
	private int icon;

	public NavDrawerDetails(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
