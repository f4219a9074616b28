/*
 * Mutable holder for one absent period shown in the absence dialog: its period, date, code and
 * co-curricular value. All are stored exactly as the strings given, without validation.
 */
package com.belmebex.christuniversity.model;

public class AbsenceDialogDetails {
	private String period;
	private String date;
	private String code;
	private String coCurricular;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCoCurricular() {
		return coCurricular;
	}

	public void setCoCurricular(String coCurricular) {
		this.coCurricular = coCurricular;
	}
}
