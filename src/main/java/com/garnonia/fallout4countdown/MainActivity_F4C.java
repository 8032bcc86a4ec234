/*
 * Main screen: it shows a live countdown in two text views, a background image and looping music,
 * and offers a navigation drawer. CountdownTimer pushes formatted strings into the views through
 * CountdownTimerListener. The default shared preferences are the shared state: onCreate seeds
 * them, and this activity listens for changes so it can swap the background, replace the music
 * player and restyle every home-screen widget. onResume recreates the player, plays it if enabled,
 * and starts the timer and the launch alarm; onStop stops the music and cancels the timer. onPause
 * pauses the music in between.
 */
package com.garnonia.fallout4countdown;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

public class MainActivity_F4C extends ActionBarActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Drawer labels from resources. Their positions 0 to 3 match the cases in
     * DrawerItemClickListener, and item 3 gets the app version appended.
     */
    String[] drawerListViewItems;
    DrawerLayout drawerLayout;
    ListView drawerListView;
    ActionBar actionBar;
    ActionBarDrawerToggle actionBarDrawerToggle;
    ImageView ivPleaseStandBy;
    TextView tvCountdown1;
    TextView tvCountdown2;
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * The current music player. setSound replaces it, and stopSound releases it and sets it to
     * null, so it stays null until setSound runs again.
     */
    MediaPlayer mediaPlayer;
    boolean muzakEnabled;
    private String TAG = "MainActivity_F4C";

    //Reference to the shared preferences
    SharedPreferences sharedPrefs;

    /**
     * Built together with the activity, so the countdown's target and start instants are captured
     * at that moment.
     */
    CountdownTimer FO4CountdownTimer = new CountdownTimer();

    SetAlarm setAlarm = new SetAlarm();

    //Interface will be used to handle the data returned from the Timer class when
    // the time changes.
    public interface CountdownTimerListener {
        //Runs when the time changes
        void onTimeChange(String[] countdownTime);
    }

    /**
     * Shows the countdown text on every timer tick.
     */
    private CountdownTimerListener countdownTimerListener = new CountdownTimerListener() {

        @Override
        public void onTimeChange(String[] countdownTime) {
            // Index 0 carries the months, weeks and days line, and index 1 the
            // hours:minutes:seconds line, as CountdownTimer fills them.
            tvCountdown1.setText(countdownTime[0]);
            tvCountdown2.setText(countdownTime[1]);
        }

    };

    /**
     * Views are looked up before the background is set, because setMainBackground uses
     * ivPleaseStandBy. Preferences are seeded before they are read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_f4c);

        //ActionBar
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Together with the drawer toggle, this shows the drawer indicator in place of a plain up
        // arrow.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        //ImageViews
        ivPleaseStandBy = (ImageView)findViewById(R.id.ivPleaseStandBy);

        //TextViews
        tvCountdown1 = (TextView)findViewById(R.id.tvCountdown1);
        // These receive the two countdown strings on each timer tick.
        tvCountdown2 = (TextView)findViewById(R.id.tvCountdown2);

        //reference shared preferences
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        //register SharedPreferenceChangeListener
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        //update shared prefs
        updatePrefs();

        //set main activity background image based on shared preferences
        setMainBackground(Integer.valueOf(sharedPrefs.getString("pref_main_background","1")));

        //set muzak
        setSound(Integer.valueOf(sharedPrefs.getString("pref_music","1")));

        //setup navigation drawer and list view
        navigationDrawer();

        //setCountdownCompleteAlarm
        setCountdownCompleteAlarm();

    }

    /**
     * Has no body, so the call in onCreate does nothing.
     */
    private void setCountdownCompleteAlarm() {

    }

    /**
     * Returns the manifest versionName, or null if the package lookup fails; string concatenation
     * then appends " null" to the about label.
     */
    private String  getVersion() {
        String version = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Requires the nav_draw_items array to hold at least four items; otherwise the index 3 access
     * throws ArrayIndexOutOfBoundsException.
     */
    private void navigationDrawer() {
        Log.d(TAG,"navigationDrawer'd");
        //navigation drawer items to put into listview items from string resource
        drawerListViewItems = getResources().getStringArray(R.array.nav_draw_items);

        //add version to about
        drawerListViewItems[3] = drawerListViewItems[3]
                .concat(" " + getVersion());

        // The adapter shows the array that was just modified, so the about row displays the
        // version.
        drawerListView = (ListView)findViewById(R.id.left_drawer);
        drawerListView.setAdapter(new ArrayAdapter<String> (this,
                R.layout.drawer_listview_item, drawerListViewItems));

        //Drawerlayout used for navigation drawer
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        //Setup drawer toggle
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);

        //set drawer listener
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        //set drawable shadow and listeners
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        //set listener for drawer listview items
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

    }

    /**
     * Maps drawer positions to actions: settings, the store listing, a share chooser and about.
     * Any other position only closes the drawer.
     */
    public class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Log.i(TAG,"DrawerItemClickListener onItemClick'd");
            switch (position)
            {
                case 0:
                    //settings
                    Log.i(TAG,"settings!");
                    // An implicit intent by action string; it resolves only if some activity
                    // declares this action in an intent filter.
                    Intent settingsIntent = new Intent("com.garnonia.fallout4countdown.SETTINGSACTIVITY");
                    startActivity(settingsIntent);
                    break;
                case 1:
                    //rate
                    Log.i(TAG,"rate!");
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the market: scheme.
                    rateIntent.setData(Uri.parse("market://details?id=com.garnonia.fallout4countdown"));
                    startActivity(rateIntent);
                    break;
                case 2:
                    //share
                    Log.i(TAG,"share!");
                    String shareText = getString(R.string.share_text);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.setType("text/plain");
                    // Wrapping the intent in createChooser shows the app picker every time, titled
                    // with the send_to string.
                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
                    break;
                case 3:
                    //about
                    Log.i(TAG,"about!");
                    Intent aboutIntent = new Intent("com.garnonia.fallout4countdown.ABOUTACTIVITY");
                    startActivity(aboutIntent);
                    break;
            }

            // Runs after every position, including ones without a case.
            drawerLayout.closeDrawer(drawerListView);
        }
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the saved state is restored, so the indicator matches whether the drawer is
        // open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The flag defaults to true when absent, so on a first run the stored preferences are wiped
     * and replaced with defaults, and the flag is written as false so later launches skip this.
     * Because this activity is already registered as a listener, the commit can trigger
     * onSharedPreferenceChanged for the written keys.
     */
    private void updatePrefs() {

        if (sharedPrefs.getBoolean("update_required", true)) {
            // clean out all old prefs
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.clear();
            // save the new values
            editor.putBoolean("pref_enable_muzak", true);
            // The transparency is stored as a decimal string from 0 to 255, and the color as six
            // hex digits (RRGGBB); onSharedPreferenceChanged parses both.
            editor.putString("pref_widget_transparency","255");
            editor.putString("pref_widget_color","FFFFFF");
            //the screen you see when starting ap
            editor.putString("pref_main_background","1");  //1 = institue; 2 = swinging stand by
            editor.putString("pref_music","1");
            editor.putBoolean("update_required", false); //edit was done
            // commit writes synchronously, so the values are in place before onCreate reads them
            // on the next lines.
            editor.commit();
        }
    }

    private void loadPrefs() {
        Log.d(TAG,"loadPrefs'd");
    }

    /**
     * Writes one boolean key with a synchronous commit; the int overload below does the same for
     * integers.
     */
    private void savePrefs(String s, boolean bool) {
        Log.d(TAG,"savePrefs'd - string: " + s + " boolean: " + bool);
        //get instance of editor and begin apply changes
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(s, bool);
        editor.commit(); //convience method (synchronizes with all disk writing)

    }

    private void savePrefs(String s, int num) {
        Log.d(TAG,"savePrefs'd - string: " + s + " integer: " + num);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(s,num);
        editor.commit();

    }

    /**
     * Taps on the home icon are consumed by the toggle, which opens or closes the drawer; other
     * items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //log
        Log.d(TAG, "onOptionsItemSelected'd");

        //pass action bar clicks to actionbardrawertoggle
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs for each key changed while this activity is registered. The parameter shadows the field
     * of the same name, and both keys are read from it.
     */
    @Override
    @SuppressLint("NewApi")
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        Log.d(TAG,"onSharedPreferenceChanged'd " + sharedPrefs + " " + key);

        if (key.equals("pref_widget_transparency")) {
            Log.d(TAG, "key.equals(pref_widget_transparency)");
            // The alpha comes from a 0 to 255 string; non-numeric text throws
            // NumberFormatException. This branch forces white text; the color branch below runs for
            // this key too and restyles the widgets in the chosen color.
            int transparency = Integer.valueOf(
                    sharedPrefs.getString("pref_widget_transparency", "255"));
            Log.d(TAG, "transparency: " + transparency);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // The IDs of every placed widget of this provider; with none placed the array is empty
            // and the loop does nothing.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider_F4C.class));
            for (int appWidgetId : appWidgetIds) {

                // A fresh RemoteViews is built from the layout for each widget, so only the
                // actions set below apply.
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_f4c);

                // setAlpha takes 0 (invisible) to 255 (opaque).
                remoteViews.setInt(R.id.ivWidget, "setAlpha", transparency);

                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                // With a transparency of 128, for example, the text color is 0x80FFFFFF, which is
                // half-transparent white.
                remoteViews.setInt(R.id.tvWidgetCountdown1, "setTextColor", Color.argb(transparency, 255, 255, 255));
                remoteViews.setInt(R.id.tvWidgetCountdown2, "setTextColor", Color.argb(transparency, 255, 255, 255));

                //update the widget
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }

        }

        // Also runs for transparency changes. Its update is sent last, so the widgets end up with
        // the chosen color rather than the white set above.
        if (key.equals("pref_widget_color") || key.equals("pref_widget_transparency")) {

            Log.d(TAG,"key.equals(pref_widget_color)");
            int transparency = Integer.valueOf(
                    sharedPrefs.getString("pref_widget_transparency", "255"));
            String colorPrefs = sharedPrefs.getString("pref_widget_color", "FFFFFF");

            // Splits RRGGBB into hex pairs: "1AFF80" gives red 26, green 255 and blue 128. A
            // string shorter than six characters throws StringIndexOutOfBoundsException, and
            // non-hex digits throw NumberFormatException.
            int red = Integer.valueOf(colorPrefs.substring(0,2),16);
            int green = Integer.valueOf(colorPrefs.substring(2,4),16);
            int blue = Integer.valueOf(colorPrefs.substring(4,6),16);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider_F4C.class));
            for (int appWidgetId : appWidgetIds) {

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_f4c);

                // Five known color strings each pick a matching widget image; any other color
                // keeps the image the layout defines.
                if (colorPrefs.equals("FFFFFF")) {
                    remoteViews.setImageViewResource(R.id.ivWidget, R.drawable.vault_tec_widget_transbg);
                }

                else if (colorPrefs.equals("1AFF80")) {
                    remoteViews.setImageViewResource(R.id.ivWidget, R.drawable.vault_tec_widget_green);
                }

                else if (colorPrefs.equals("2ECFFF")) {
                    remoteViews.setImageViewResource(R.id.ivWidget, R.drawable.vault_tec_widget_blue);
                }

                else if (colorPrefs.equals("FFB642")) {
                    remoteViews.setImageViewResource(R.id.ivWidget, R.drawable.vault_tec_widget_amber);
                }

                else if (colorPrefs.equals("C5FFFF")) {
                    remoteViews.setImageViewResource(R.id.ivWidget, R.drawable.vault_tec_widget_white);
                }

                remoteViews.setInt(R.id.ivWidget, "setAlpha", transparency);

                // For example, transparency 255 with "2ECFFF" gives Color.argb(255, 46, 207, 255)
                // for both text lines.
                remoteViews.setInt(R.id.tvWidgetCountdown1, "setTextColor", Color.argb(transparency,red,green,blue));
                remoteViews.setInt(R.id.tvWidgetCountdown2, "setTextColor", Color.argb(transparency,red,green,blue));

                //update the widget
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }

        }

        if (key.equals("pref_main_background")) {
            // Non-numeric stored text makes Integer.valueOf throw NumberFormatException.
            setMainBackground(Integer.valueOf(sharedPrefs.getString("pref_main_background", "1")));
        }

        if (key.equals("pref_music")) {
            setSound(Integer.valueOf(sharedPrefs.getString("pref_music", "1")));
        }

    }

    /**
     * 1 and 2 select the two images; any other value leaves the current image unchanged.
     */
    private void setMainBackground (int i) {
        Log.d(TAG,"setMainBackground'd");
        if (i == 1) {
            ivPleaseStandBy.setImageResource(R.drawable.institute_please_stand_by);
        } else if (i == 2) {
            ivPleaseStandBy.setImageResource(R.drawable.please_stand_by);
        }
    }

    /**
     * Values other than 1 or 2 leave mediaPlayer as it was; a replaced player is released.
     */
    private void setSound (int i) {
        Log.d(TAG,"setSound'd");
        // The old player is released only when a replacement is about to be created, so its native
        // resources are freed before the reference is overwritten.
        if (mediaPlayer != null && (i == 1 || i == 2)) {
            mediaPlayer.release();
        }
        if (i == 1) {
            // MediaPlayer.create returns a prepared player, or null if creation fails.
            mediaPlayer = MediaPlayer.create(this, R.raw.fallout4_theme_edit);
        } else if (i == 2) {
            mediaPlayer = MediaPlayer.create(this, R.raw.please_stand_by);
        }
    }

    /**
     * Needs a non-null mediaPlayer; onResume calls setSound immediately before this.
     */
    public void playSound() {
        Log.d(TAG,"playSound'd");
        // Looping makes the track repeat until stopSound or pause.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public void stopSound() {
        Log.d(TAG,"stopSound'd");
        // A playing or paused player is stopped, released and set to null.
        if(mediaPlayer != null) {
            Log.d(TAG,"mediaPlayer != null");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Matches the registration in onCreate, so no preference callbacks reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy()'d");
        super.onDestroy();
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG,"onPause'd");
        super.onPause();

        if (sharedPrefs.getBoolean("pref_enable_muzak",true)) {
            // Pauses only when music is enabled, the same condition onResume uses to start it.
            mediaPlayer.pause();
        }

        sharedPrefs.registerOnSharedPreferenceChangeListener(prefsListener);

    }

    @Override
    protected void onRestart() {
        Log.d(TAG,"onRestart()'d");
        super.onRestart();
    }

    /**
     * onStop has released the player, so setSound builds a new one on each resume before playSound
     * can use it.
     */
    @Override
    protected void onResume() {
        Log.d(TAG,"onResume'd");
        super.onResume();

        setSound(Integer.valueOf(sharedPrefs.getString("pref_music", "1")));

        if (sharedPrefs.getBoolean("pref_enable_muzak",true)) {
            Log.d(TAG,"onResume'd: muzakEnabled");
            playSound();
        }

        sharedPrefs.registerOnSharedPreferenceChangeListener(prefsListener);

        //new countdown class
        FO4CountdownTimer.startTimer();
        // The countdown is restarted on every resume because onStop cancels it.
        FO4CountdownTimer.setCountdownTimerListener(countdownTimerListener);

        //set launch alarm
        setAlarm.Start(this);

    }

    @Override
    protected void onStop() {
        Log.d(TAG,"onStop'd");
        super.onStop();
        // Stops and releases the player only when music is enabled; the timer below is cancelled
        // in every case.
        if (sharedPrefs.getBoolean("pref_enable_muzak",true)) {
            Log.d(TAG,"music enabled");
            stopSound();
        }

        FO4CountdownTimer.cancel();

    }

}
