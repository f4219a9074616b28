/*
 * Groups the string ids that pick out one semester's exam: batch, class, course, exam, scheme and
 * semester number. It has plain getters and setters, and SIndividualSemesterIds extends it
 * unchanged. Numbers stay in whatever text form they were set with, so "05" and "5" are different
 * values here.
 */
package com.belmebex.christuniversity.model;

public class RIndividualSemesterIds {
	private String batch;
	private String classId;
	private String courseId;
	private String examId;
	private String schemeNo;
	private String semesterNo;

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getSchemeNo() {
		return schemeNo;
	}

	public void setSchemeNo(String schemeNo) {
		this.schemeNo = schemeNo;
	}

	public String getSemesterNo() {
		return semesterNo;
	}

	public void setSemesterNo(String semesterNo) {
		this.semesterNo = semesterNo;
	}
}
