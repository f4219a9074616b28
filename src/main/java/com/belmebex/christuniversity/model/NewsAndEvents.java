/*
 * Mutable holder for one news or event item, filled field by field through its setters. It keeps a
 * description, a title, a category name and number, two URL strings, and a from/to pair as
 * strings. Integers hold the item's id, its top-news number and show_at_top. Setters store values
 * unchanged and nothing is validated.
 */
package com.belmebex.christuniversity.model;

public class NewsAndEvents {
	private String description;
	/**
	 * The URLs stay plain strings; their form is never checked here.
	 */
	private String event_url;
	private String icon_url;
	private String title;
	private String category;
	/**
	 * The int fields start at 0, so a setter that was never called reads back as 0, the same as a
	 * real 0.
	 */
	private int category_id;
	private int top_newsNumber;
	private String dateFrom;
	private String dateTo;
	private int news_id;
	private int show_at_top;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEvent_url() {
		return event_url;
	}

	public void setEvent_url(String event_url) {
		this.event_url = event_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getTop_newsNumber() {
		return top_newsNumber;
	}

	public void setTop_newsNumber(int top_newsNumber) {
		this.top_newsNumber = top_newsNumber;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}

	public int getNews_id() {
		return news_id;
	}

	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}

	public int getShow_at_top() {
		return show_at_top;
	}

	public void setShow_at_top(int show_at_top) {
		this.show_at_top = show_at_top;
	}
}
