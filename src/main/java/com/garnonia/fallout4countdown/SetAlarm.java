package com.garnonia.fallout4countdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules one wake-up broadcast to AlarmReciever at a fixed moment.
 */
public class SetAlarm {

	private static final String TAG = "SetAlarm";

	public void Start(Context context) { 
		Log.d(TAG,"SetAlarm.Start()'d!");
		// get a reference to the AlarmManager 
		AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
  
		// AlarmReciever is the BroadcastReceiver that will be called when alarm goes off 
		Intent i= new Intent(context, AlarmReciever.class); 

		// Request code 1 with FLAG_UPDATE_CURRENT means calling Start again replaces this alarm
		// rather than adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT); 
  
		// Assign Alarm to trigger
		Calendar futureDate = Calendar.getInstance(); 
//		year, month, dayOfMonth, hourOfDay, minute, second
		futureDate.set( 2015,10,10,0,0,0);
		// Calendar months count from 0, so 10 above is November; RTC_WAKEUP wakes the device to
		// deliver it.
		am.set(AlarmManager.RTC_WAKEUP, futureDate.getTimeInMillis(), pi); 

	} 

}
