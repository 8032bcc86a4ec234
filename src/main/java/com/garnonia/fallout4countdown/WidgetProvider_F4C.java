/*
 * Drives a home-screen widget that shows a countdown to a fixed target moment, or the time since
 * it once passed. onEnabled schedules a one-second repeating alarm whose broadcast carries
 * CLOCK_WIDGET_UPDATE, and onDisabled cancels the same PendingIntent. Each such broadcast reaches
 * onReceive, which rewrites both text lines of every placed widget through updateAppWidget and
 * then reapplies colour, image and alpha from the shared preferences through styleAppWidgets. The
 * target time, the current time and the period between them are fields built when the provider
 * instance is created.
 */
package com.garnonia.fallout4countdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutablePeriod;

public class WidgetProvider_F4C extends AppWidgetProvider {

	private static final String TAG = "Widget";
	/**
	 * Gates every Log.i call in this class; while false, the provider logs nothing.
	 */
	boolean DEBUG = false;
	
	/**
	 * The alarm's intent carries only this action and no component, so onReceive checks the action
	 * to tell ticks apart from the framework's own widget broadcasts.
	 */
	private static String CLOCK_WIDGET_UPDATE ="com.garnonia.fallout4countdown.WIDGET_UPDATE";

	SharedPreferences sharedPrefs;

	// Countdown ETA Vars
	int etaYears = 2015;
	/**
	 * Joda months run from 1 to 12, unlike Calendar's 0-based months.
	 */
	int etaMonths = 11;
	int etaWeeks = 0;
	int etaDays = 10;
	int etaHours = 0;
	int etaMinutes = 0;
	int etaSeconds = 0;

	DateTimeZone ETAZONE = DateTimeZone.getDefault();
	/**
	 * withZoneRetainFields keeps the stated wall-clock fields and attaches the device's default
	 * zone, so the target is local time on the phone.
	 */
	DateTime FO4ETA = new DateTime(etaYears,etaMonths,etaDays,etaHours,etaMinutes,etaSeconds).withZoneRetainFields(ETAZONE);

	DateTimeZone nowZONE = DateTimeZone.getDefault();
	DateTime nowTime = new DateTime().withZone(nowZONE);

	/**
	 * A default MutablePeriod splits time into years, months, weeks, days, hours, minutes and
	 * seconds; updateAppWidget reads each field separately.
	 */
	MutablePeriod FO4Countdown = new MutablePeriod(nowTime,FO4ETA);

	int daysLeft;
	String months;
	String weeks;
	String days;
	String hours;
	String minutes;
	String seconds;

	@Override
	public void onReceive( Context context ,Intent intent ){
		super.onReceive(context, intent);
		if (DEBUG){Log.i(TAG , "onReceive'd");}
		if(CLOCK_WIDGET_UPDATE.equals(intent.getAction())){
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(),getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			for (int appWidgetID: appWidgetIds){
				updateAppWidget(context,appWidgetManager, appWidgetID);
			}
			styleAppWidgets(context,appWidgetManager,"onReceive'd");
		}
	}

	private void updateAppWidget( Context context, AppWidgetManager appWidgetManager, int appWidgetID ){
		if (DEBUG){Log.i(TAG , "updateAppWidget'd");}

		/* When PhoneNow is Less Than FO4ETA Show Time Remaining */

		if(nowTime.getMillis() < FO4ETA.getMillis()) {
				// The arguments are swapped once the target has passed, so every field stays
				// non-negative and the widget then counts elapsed time.
				FO4Countdown.setPeriod(nowTime, FO4ETA);
		} else{
				FO4Countdown.setPeriod(FO4ETA, nowTime);
		}

		// Example: on the 5th of any month this gives 10 - 5 = 5; after the 10th it goes negative.
		daysLeft = etaDays-nowTime.getDayOfMonth(); // used to get last day of month remaining.

		// Years are folded into months, so a period of 1 year 2 months shows as "14".
		months = String.format("%02d", FO4Countdown.getMonths()+(FO4Countdown.getYears()*12));
		weeks = String.format("%02d", FO4Countdown.getWeeks());
		// When whole weeks remain, the period's own day field is used; otherwise days come from
		// the day of month. Example before the target on the 3rd: (10 - 1) - 3 = 6; after it on
		// the 15th: 15 - 10 = 5.
		if(FO4Countdown.getWeeks() == 0 && daysLeft>=27){
			days = String.format("%02d", 0);
		}else if(FO4Countdown.getWeeks() > 0 ){
			days = String.format("%02d", FO4Countdown.getDays());
		}else if(nowTime.getMillis() < FO4ETA.getMillis()){
			days = String.format("%02d",(etaDays-1)-nowTime.getDayOfMonth() );
		}else{
			days = String.format("%02d",nowTime.getDayOfMonth()-etaDays);
		}
		hours = String.format("%02d", FO4Countdown.getHours());
		minutes = String.format("%02d", FO4Countdown.getMinutes());
		seconds = String.format("%02d", FO4Countdown.getSeconds());

		String countdownTime1= months+"mo "+weeks+"wk "+days+"d ";
		String countdownTime2= hours+":"+minutes+":"+seconds;

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_f4c);
		updateViews.setTextViewText(R.id.tvWidgetCountdown1, countdownTime1);
		updateViews.setTextViewText(R.id.tvWidgetCountdown2, countdownTime2);

		appWidgetManager.updateAppWidget(appWidgetID, updateViews);
	}

	private PendingIntent createClockTickIntent( Context context ){
		if (DEBUG){Log.i(TAG , "createClockTickIntent'd");}

		Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
		// Request code 0 and this action identify the PendingIntent; onDisabled rebuilds it the
		// same way so that cancel matches the alarm set in onEnabled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	@Override
	public void onDisabled( Context context ){
		super.onDisabled(context);
		if (DEBUG){Log.i(TAG , "onDisabled'd");}

		// stop the widget's clock tick alarm
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createClockTickIntent(context));
	}

	@Override
	public void onEnabled( Context context ){
		super.onEnabled(context);
		if (DEBUG){Log.i(TAG , "onEnabled'd");}

		// get widget manager
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// Update Widget
		styleAppWidgets(context,appWidgetManager,"onEnabled'd");

		// create alarm manager
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		//turn on widget and set alarm to tick every 1.0 seconds
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		//First tick is after 1.0 seconds
		calendar.add(Calendar.SECOND ,1);

		// RTC does not wake the device, so ticks only arrive while it is awake; the first comes
		// one second from now, then every 1000 ms.
		alarmManager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),1000,createClockTickIntent(context));
	}


	@Override
	public void onUpdate( Context context ,AppWidgetManager appWidgetManager ,int[] appWidgetIds ){
		super.onUpdate(context ,appWidgetManager ,appWidgetIds);
		if (DEBUG){Log.i(TAG , "onUpdate'd");}
		// Only styling happens here; the countdown text is written on the next alarm tick.
		styleAppWidgets(context,appWidgetManager,"onUpdate'd");
	}

	public void styleAppWidgets( Context context ,AppWidgetManager appWidgetManager ,String methodName ){

		ComponentName thisAppWidget = new ComponentName(
				context.getPackageName(),getClass().getName());

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The stored string is parsed as a decimal alpha value; the default 255 is fully opaque.
		int transparency = Integer.valueOf(sharedPrefs.getString("pref_widget_transparency", "255"));

		String color = sharedPrefs.getString("pref_widget_color", "FFFFFF");

		// The colour must be at least six hex characters, or substring throws. Example: "1AFF80"
		// gives red 26, green 255, blue 128.
		int RED = Integer.valueOf(color.substring(0,2),16);
		int GREEN = Integer.valueOf(color.substring(2,4),16);
		int BLUE = Integer.valueOf(color.substring(4,6),16);


		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

		final int N = appWidgetIds.length;

		for (int i = 0; i < N; ++i) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context,MainActivity_F4C.class);
			//Create a PendingIntent from the Intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);
			//Instantiate the RemoteViews object for the App Widget layout.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_f4c);
			//Attach an on-click listener to the icon.
			remoteViews.setOnClickPendingIntent(R.id.FrameLayout_Widget ,pendingIntent);
			// Pick the widget image matching the chosen text colour
			if (color.equals("FFFFFF")) {
				// A colour outside these five leaves the layout's default image in place.
				remoteViews.setImageViewResource(R.id.ivWidget,R.drawable.vault_tec_widget_transbg);
			} else if (color.equals("1AFF80")) {
				remoteViews.setImageViewResource(R.id.ivWidget,R.drawable.vault_tec_widget_green);
			} else if (color.equals("2ECFFF")) {
				remoteViews.setImageViewResource(R.id.ivWidget,R.drawable.vault_tec_widget_blue);
			} else if (color.equals("FFB642")) {
				remoteViews.setImageViewResource(R.id.ivWidget,R.drawable.vault_tec_widget_amber);
			} else if (color.equals("C5FFFF")) {
				remoteViews.setImageViewResource(R.id.ivWidget,R.drawable.vault_tec_widget_white);
			}
			remoteViews.setInt(R.id.ivWidget,"setAlpha",transparency);
			// The same alpha is applied to the image and to both text lines, so one setting fades
			// the whole widget.
			remoteViews.setInt(R.id.tvWidgetCountdown1,"setTextColor",Color.argb(transparency,RED,GREEN,BLUE));
			remoteViews.setInt(R.id.tvWidgetCountdown2,"setTextColor",Color.argb(transparency,RED,GREEN,BLUE));


			//Tell the AppWidgetManager to perform an update on the current app widget.
			appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
		}
	}

}
