/*
 * Places a widget and drives its provider by hand with the broadcasts Android would send. The
 * placed view takes its image and text colour from the stored colour and transparency, and a tap
 * on it opens the main screen. Enabling schedules a one-second repeating tick that redraws the
 * countdown, and disabling cancels that tick.
 */
package com.garnonia.fallout4countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvider_F4CTest {

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Android builds a new receiver for each broadcast. */
    void deliver(Intent intent) {
        // The provider therefore can't keep state in its own fields between broadcasts, since each
        // call here works on a fresh instance.
        new WidgetProvider_F4C().onReceive(app, intent);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetFollowsColourOpensMainScreenAndTicksWhileEnabled() {
        // FFB642 with transparency 127 should pick the amber image and give both the image and the
        // text an alpha of 127.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_widget_color", "FFB642").putString("pref_widget_transparency", "127").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(WidgetProvider_F4C.class, R.layout.widget_f4c);
        View view = widgets.getViewFor(widget);
        ImageView image = view.findViewById(R.id.ivWidget);
        assertEquals(R.drawable.vault_tec_widget_amber, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(127, image.getImageAlpha());
        assertEquals(Color.argb(127, 0xFF, 0xB6, 0x42),
                ((TextView) view.findViewById(R.id.tvWidgetCountdown2)).getCurrentTextColor());

        view.findViewById(R.id.FrameLayout_Widget).performClick();
        assertEquals(MainActivity_F4C.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm tick = alarms.getNextScheduledAlarm();
        assertEquals(1000, tick.getIntervalMs());
        // The tick's pending intent is delivered by hand below, and it must resolve to this
        // provider for the alarm to reach it.
        Intent tickIntent = shadowOf(tick.operation).getSavedIntent();
        assertEquals(WidgetProvider_F4C.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(tickIntent, 0).get(0).activityInfo.name);
        // The clock sits 6 days and 11:29:45 before the 2015-11-10 release, so one tick writes
        // exactly those two strings.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 11, 3, 12, 30, 15).getMillis());
        deliver(tickIntent);
        view = widgets.getViewFor(widget);
        assertEquals("00mo 00wk 06d ", text(view, R.id.tvWidgetCountdown1));
        assertEquals("11:29:45", text(view, R.id.tvWidgetCountdown2));

        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling cancels the repeating tick, leaving no alarm scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
