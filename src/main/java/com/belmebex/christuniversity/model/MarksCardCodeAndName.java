/*
 * Pairs a subject code with its name and bases equality and hashing on both, so a hash set keeps
 * one entry per pair.
 */
package com.belmebex.christuniversity.model;

public class MarksCardCodeAndName {
	private String subjectCode;
	private String subjectName;

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	// a subject is listed once in the legend, whatever rows it has on the card
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof MarksCardCodeAndName)) {
			return false;
		}
		MarksCardCodeAndName other = (MarksCardCodeAndName) o;
		// Both fields must be set before comparing or hashing; a null code or name throws
		// NullPointerException here and in hashCode.
		return subjectCode.equals(other.subjectCode) && subjectName.equals(other.subjectName);
	}

	@Override
	public int hashCode() {
		return subjectCode.hashCode() * 31 + subjectName.hashCode();
	}
}
