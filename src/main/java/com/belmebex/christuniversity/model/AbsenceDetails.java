/*
 * Plain holder for one absence row: a date, its day name and a count. All three are kept as the
 * strings they were set with; nothing is parsed or checked.
 */
package com.belmebex.christuniversity.model;

public class AbsenceDetails {
	private String date;
	private String day;
	private String noofdayabsent;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getNoofdayabsent() {
		return noofdayabsent;
	}

	public void setNoofdayabsent(String noofdayabsent) {
		this.noofdayabsent = noofdayabsent;
	}
}
