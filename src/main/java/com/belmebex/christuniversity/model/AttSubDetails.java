/*
 * Holds a subject's name and its attendance percentage as text. Both are read back unchanged, so
 * any formatting is up to the code that fills the object.
 */
package com.belmebex.christuniversity.model;

public class AttSubDetails {
	private String subjectName;
	private String subjectPercent;

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectPercent() {
		return subjectPercent;
	}

	public void setSubjectPercent(String subjectPercent) {
		this.subjectPercent = subjectPercent;
	}
}
