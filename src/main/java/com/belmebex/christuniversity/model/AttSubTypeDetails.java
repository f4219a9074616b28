/*
 * Plain holder for one subject's attendance figures, all kept as strings: subject name,
 * percentage, attended result and total. Each field has a matching getter and setter, and no value
 * is checked or converted.
 */
package com.belmebex.christuniversity.model;

public class AttSubTypeDetails{
	String subjectName;
	String percennt;
	String resultOfAttendance;
	String totalOfAttendance;
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getPercennt() {
		return percennt;
	}
	public void setPercennt(String percennt) {
		this.percennt = percennt;
	}
	public String getResultOfAttendance() {
		return resultOfAttendance;
	}
	public void setResultOfAttendance(String resultOfAttendance) {
		this.resultOfAttendance = resultOfAttendance;
	}
	public String getTotalOfAttendance() {
		return totalOfAttendance;
	}
	public void setTotalOfAttendance(String totalOfAttendance) {
		this.totalOfAttendance = totalOfAttendance;
	}
	

}
