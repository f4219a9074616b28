/*
 * Saturday's timetable page: Monday's fragment with Saturday's periods handed up through the
 * constructor.
 */
package com.belmebex.christuniversity.timetable;

import android.annotation.SuppressLint;

import com.belmebex.christuniversity.model.TimeTableDetails;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentTimeTableSaturday extends FragmentTimeTableMonday {

	public FragmentTimeTableSaturday(ArrayList<TimeTableDetails> timetable) {
		super(timetable);
	}
}
