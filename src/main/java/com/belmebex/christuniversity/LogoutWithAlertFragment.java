/*
 * Builds a Yes/No alert for the current activity. Yes deletes the saved login values from the
 * activity's preferences, refreshes the drawer and puts a fresh news list into the main frame. No
 * only closes the dialog.
 */
package com.belmebex.christuniversity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syrazo.revauniversity.R;

/**
 * Asks to confirm the logout; yes forgets the student and shows the home screen.
 */
public class LogoutWithAlertFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("Logout")
				.setMessage("Do you want to logout?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cast requires the dialog to be shown from MainActivity; any other
						// host throws ClassCastException when Yes is tapped.
						MainActivity activity = (MainActivity) getActivity();
						SharedPreferences sharePreferences = activity.getSharedPreferences(
								activity.MyPREFERENCES, Context.MODE_PRIVATE);
						// All six keys are removed in one edit, and commit writes it before
						// returning, so they are gone before updateDrawer and the fragment switch
						// run.
						sharePreferences.edit().remove("userStudentId").remove("userClassId")
								.remove("userName").remove("authenticated").remove("aggAttenPerc")
								.remove("percent").commit();
						activity.updateDrawer();
						activity.getFragmentManager().beginTransaction()
								.replace(R.id.frame_container, new NewsListFragment()).commit();
					}
				})
				.setNegativeButton("No", null)
				.create();
	}
}
