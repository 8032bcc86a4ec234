/*
 * Drives the main screen through its lifecycle in Robolectric. It checks what a first start writes
 * to the default preferences, which background shows, how the looping music player is paused,
 * replaced and released, and that countdown ticks stop with the screen and come back with it. It
 * also exercises the drawer's four rows and the intents they start, live preference changes
 * reaching both the screen and a placed home-screen widget, and the single release alarm whose
 * notification opens a video. Joda's clock and the compatibility overrides set before each test
 * are both reset after it.
 */
package com.garnonia.fallout4countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_F4CTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives every data source a ten-minute length (600000 ms) and no preparation delay, so each
     * launch's player prepares at once.
     */
    @Before
    public void host() {
        // a phone's decoder knows the raw sounds; minutes long, so looping never spins the looper
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // at targetSdk 22 a phone sends no null-key callback on clear()
        Compatibility.setOverrides(new Compatibility.ChangeConfig(
                Collections.<Long>emptySet(), Collections.singleton(119147584L)));
    }

    /**
     * Clears the overrides and unpins Joda's clock so neither leaks into the next test.
     */
    @After
    public void restore() {
        Compatibility.clearOverrides();
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Starting from the package's launcher intent also proves the manifest makes this screen the
     * launcher entry; setup() then runs it through create, start and resume.
     */
    ActivityController<MainActivity_F4C> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity_F4C.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity_F4C.class, launcher).setup();
    }

    /**
     * Reads back which drawable resource the image view was filled from, since the drawable itself
     * carries no id.
     */
    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartWritesDefaultsShowsBackgroundAndLoopsMusic() {
        ActivityController<MainActivity_F4C> controller = launch();
        MainActivity_F4C activity = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The lookup's default is true, so reading false shows the first start recorded that its
        // defaults are written.
        assertFalse(prefs.getBoolean("update_required", true));
        assertTrue(prefs.getBoolean("pref_enable_muzak", false));
        assertEquals("255", prefs.getString("pref_widget_transparency", null));
        assertEquals("FFFFFF", prefs.getString("pref_widget_color", null));
        assertEquals("1", prefs.getString("pref_main_background", null));
        assertEquals("1", prefs.getString("pref_music", null));

        ActionBar bar = activity.getSupportActionBar();
        // Masks both flags to show that the up arrow is on while the title is off.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                bar.getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));
        assertEquals(R.drawable.institute_please_stand_by, imageOf(activity.ivPleaseStandBy));
        MediaPlayer player = activity.mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // Pausing halts playback; a full stop, restart and resume then builds a fresh player
        // rather than reusing the old one.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.stop().restart().resume();
        assertNotSame(player, activity.mediaPlayer);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void replacedAndStoppedPlayersAreReleased() {
        ActivityController<MainActivity_F4C> controller = launch();
        MediaPlayer paused = controller.get().mediaPlayer;
        controller.pause().resume();
        // END is the state after release(), so the player left behind on pause is released once
        // resume makes a new one, and the next player is released on stop.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        MediaPlayer stopped = controller.get().mediaPlayer;
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }

    @Test
    public void storedBackgroundTwoShowsTheOtherImage() {
        // Seeds update_required as false, as a first start leaves it, so this launch reads the
        // stored "2" as written.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("update_required", false).putString("pref_main_background", "2").commit();
        assertEquals(R.drawable.please_stand_by, imageOf(launch().get().ivPleaseStandBy));
    }

    @Test
    public void countdownTicksStopOnStopAndRestartOnResume() {
        // Release is 2015-11-10 00:00, so 12:30:15 on 3 November leaves 6 days and 11:29:45, shown
        // as 00mo 00wk 06d.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 11, 3, 12, 30, 15).getMillis());
        ActivityController<MainActivity_F4C> controller = launch();
        MainActivity_F4C activity = controller.get();
        // Two seconds of main-looper time let at least one tick reach both text views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00mo 00wk 06d ", activity.tvCountdown1.getText().toString());
        assertEquals("11:29:45", activity.tvCountdown2.getText().toString());

        controller.pause().stop();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 12, 25, 8, 5, 9).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The clock moved but the text kept its old value, so no tick ran while the screen was
        // stopped.
        assertEquals("11:29:45", activity.tvCountdown2.getText().toString());

        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 2015-12-25 08:05:09 is one month past release (10 Dec), two more weeks (24 Dec) and one
        // day, with 08:05:09 left over.
        assertEquals("01mo 02wk 01d ", activity.tvCountdown1.getText().toString());
        assertEquals("08:05:09", activity.tvCountdown2.getText().toString());
    }

    /**
     * Sixty 16 ms steps cover just under a second, enough for the drawer to finish opening or
     * closing.
     */
    static void settleDrawer(MainActivity_F4C activity) {
        // Robolectric draws no frames: step the drawer's slide as a screen's frames would
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
    }

    /**
     * Opens the drawer from the home button and taps the row at position. It then checks that the
     * drawer closed again and returns the intent the tap started, or null if none.
     */
    static Intent tapItem(MainActivity_F4C activity, int position) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settleDrawer(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerListView));
        activity.drawerListView.performItemClick(null, position, position);
        settleDrawer(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerListView));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeButtonTogglesDrawerAndItemsStartTheirIntents() {
        MainActivity_F4C activity = launch().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settleDrawer(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerListView));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settleDrawer(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerListView));
        // Row 3's label carries the version name after "About".
        assertEquals("About 1.0", activity.drawerListView.getItemAtPosition(3));

        Intent settings = tapItem(activity, 0);
        // Resolving through the package manager accepts the settings intent whether it names the
        // class or an action the manifest maps to it.
        assertEquals(SettingsActivity.class.getName(), app.getPackageManager()
                .resolveActivity(settings, 0).activityInfo.name);

        Intent rate = tapItem(activity, 1);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.garnonia.fallout4countdown", rate.getDataString());

        // Sharing wraps a plain-text ACTION_SEND intent in a chooser titled with the send_to
        // string.
        Intent chooser = tapItem(activity, 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getText(R.string.send_to), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutItemOpensTheAboutScreen() {
        Intent about = tapItem(launch().get(), 3);
        assertEquals(AboutActivity.class.getName(), app.getPackageManager()
                .resolveActivity(about, 0).activityInfo.name);
        // Building the about screen from the very intent the drawer fired shows that this intent
        // alone is enough to start it.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView text = screen.findViewById(R.id.tvAbout);
        assertEquals(app.getString(R.string.about_text), text.getText().toString());
    }

    @Test
    public void changedSettingsApplyToScreenAndPlacedWidgets() {
        MainActivity_F4C activity = launch().get();
        // Places one widget through the shadow manager so preference changes can be seen reaching
        // it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(WidgetProvider_F4C.class, R.layout.widget_f4c);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // The image changes while the screen stays open, so committed preference changes reach the
        // screen without a relaunch.
        prefs.edit().putString("pref_main_background", "2").commit();
        assertEquals(R.drawable.please_stand_by, imageOf(activity.ivPleaseStandBy));

        prefs.edit().putString("pref_widget_color", "1AFF80").commit();
        View view = widgets.getViewFor(widget);
        assertEquals(R.drawable.vault_tec_widget_green,
                imageOf((ImageView) view.findViewById(R.id.ivWidget)));
        // The alpha is 255 here because the first start wrote "255" as the transparency.
        assertEquals(Color.rgb(0x1A, 0xFF, 0x80),
                ((TextView) view.findViewById(R.id.tvWidgetCountdown1)).getCurrentTextColor());

        // a host that inflates each update anew, as after a launcher restart
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Because every update is inflated anew, the green image must be set again on this
        // transparency change instead of surviving from the earlier update. The text colour then
        // takes 128 as its alpha.
        prefs.edit().putString("pref_widget_transparency", "128").commit();
        view = widgets.getViewFor(widget);
        assertEquals(R.drawable.vault_tec_widget_green,
                imageOf((ImageView) view.findViewById(R.id.ivWidget)));
        assertEquals(Color.argb(128, 0x1A, 0xFF, 0x80),
                ((TextView) view.findViewById(R.id.tvWidgetCountdown1)).getCurrentTextColor());
    }

    @Test
    public void resumeSetsOneReleaseAlarmWhoseNotificationOpensThePlaylist() throws Exception {
        ActivityController<MainActivity_F4C> controller = launch();
        // Finding one alarm after a pause and a second resume means each resume replaces the
        // release alarm instead of adding another.
        controller.pause().resume();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar release = Calendar.getInstance();
        release.clear();
        release.set(2015, Calendar.NOVEMBER, 10, 0, 0, 0);
        // The release is built in local time on a cleared calendar, so no field is left over from
        // now. The two times are compared in whole seconds so any milliseconds don't matter.
        assertEquals(release.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

        // Firing the alarm twice still leaves one notification, so repeated delivery replaces it
        // rather than stacking a second one.
        alarm.operation.send();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Only the prefix is checked, so anything after the query's first parameter may vary.
        assertTrue(open.getDataString().startsWith("https://www.youtube.com/watch?v=FNfqQ7iJDg0&"));
    }
}
