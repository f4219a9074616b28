/*
 * Inflates the timetable list layout and fills its ListView through a TimeTableAdapter over the
 * list given to the constructor. Each other weekday's fragment extends this one and only passes in
 * its own list.
 */
package com.belmebex.christuniversity.timetable;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.adapter.TimeTableAdapter;
import com.belmebex.christuniversity.model.TimeTableDetails;

import java.util.ArrayList;

/**
 * Lists one day's periods. The other days' fragments show their own lists the same way.
 */
@SuppressLint("ValidFragment")
public class FragmentTimeTableMonday extends Fragment {

	/**
	 * Set only by the constructor and used as passed, so the list must be complete before the view
	 * is created.
	 */
	ArrayList<TimeTableDetails> timetable;

	public FragmentTimeTableMonday(ArrayList<TimeTableDetails> timetable) {
		this.timetable = timetable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.timetable_list_presentation,
				container, false);
		ListView timetableList = (ListView) rootView.findViewById(R.id.TimeTable);
		// onCreateView runs while the fragment is attached, so getActivity() gives the adapter a
		// context here.
		timetableList.setAdapter(new TimeTableAdapter(getActivity(), timetable));
		return rootView;
	}
}
