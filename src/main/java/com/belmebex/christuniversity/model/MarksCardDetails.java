/*
 * One row of a marks card: subject name and code, marks obtained, total marks, percentage and
 * grade. All are kept as strings exactly as set. Nothing here computes the percentage or grade
 * from the marks, so whoever fills the object must supply values that agree with each other.
 */
package com.belmebex.christuniversity.model;

public class MarksCardDetails {
	private String subjectName;
	private String subjectCode;
	private String marksObtained;
	private String totalMarks;
	private String percent;
	private String grade;

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getMarksObtained() {
		return marksObtained;
	}

	public void setMarksObtained(String marksObtained) {
		this.marksObtained = marksObtained;
	}

	public String getTotalMarks() {
		return totalMarks;
	}

	public void setTotalMarks(String totalMarks) {
		this.totalMarks = totalMarks;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
}
