/*
 * Re-creates two daily notification alarms after the device boots, since alarms do not survive a
 * reboot. It works out the next 14:00 and 19:00 local times and registers a repeating alarm for
 * each that starts NotificationHandler.
 */
package com.belmebex.christuniversity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootCompleteReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){		
			Calendar afternoon = Calendar.getInstance();
			afternoon.setTimeInMillis(System.currentTimeMillis());
			afternoon.set(Calendar.HOUR_OF_DAY, 14);
			afternoon.set(Calendar.MINUTE, 0);
			afternoon.set(Calendar.SECOND, 0);

			Calendar evening = Calendar.getInstance();
			evening.setTimeInMillis(System.currentTimeMillis());
			evening.set(Calendar.HOUR_OF_DAY, 19);
			evening.set(Calendar.MINUTE, 0);
			evening.set(Calendar.SECOND, 0);

			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());

			// A time already past today moves to tomorrow; booting at 15:30 puts the afternoon
			// alarm at 14:00 tomorrow and the evening alarm at 19:00 today.
			if (now.after(afternoon)) {
				afternoon.add(Calendar.HOUR_OF_DAY, 24);
			}
			if (now.after(evening)) {
				evening.add(Calendar.HOUR_OF_DAY, 24);
			}

			Intent serviceIntent = new Intent(context, NotificationHandler.class);
			// Different request codes keep the two PendingIntents separate even though the intent
			// is the same; FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
			PendingIntent afternoonPendingIntent = PendingIntent.getService(context, 131313, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			PendingIntent eveningPendingIntent = PendingIntent.getService(context, 131315, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC alarms do not wake the device; one that falls due while it sleeps fires at the
			// next wake-up.
			am.setRepeating(AlarmManager.RTC, afternoon.getTimeInMillis(), AlarmManager.INTERVAL_DAY, afternoonPendingIntent);
			am.setRepeating(AlarmManager.RTC, evening.getTimeInMillis(), AlarmManager.INTERVAL_DAY, eveningPendingIntent);
		}
	}
}
