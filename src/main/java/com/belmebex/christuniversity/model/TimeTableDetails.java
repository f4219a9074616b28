/*
 * One timetable slot with its period, subject, subject code, start and end time, block and room.
 * Slots compare by their period text, so sorting a day's list puts the periods in that order.
 */
package com.belmebex.christuniversity.model;

public class TimeTableDetails implements Comparable<TimeTableDetails> {
	private String period;
	private String subject;
	private String subCode;
	private String time;
	private String timeEnd;
	private String block;
	private String roomNo;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubCode() {
		return subCode;
	}

	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	// a day's periods in order: "P1" before "P2"
	@Override
	public int compareTo(TimeTableDetails other) {
		// Uses String order, which is case-sensitive and compares character by character. A null
		// period on either side throws NullPointerException, so every slot needs one before
		// sorting.
		return period.compareTo(other.period);
	}
}
