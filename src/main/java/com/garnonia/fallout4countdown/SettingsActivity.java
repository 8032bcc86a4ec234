package com.garnonia.fallout4countdown;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

//Preferences activity that allows user to change settings for my widget
@SuppressLint("NewApi")
public class SettingsActivity
		extends
			   PreferenceActivity {

	// Debug TAG var
	String TAG = "SettingsActivity";

	ListPreference listPrefTransparency;
	ListPreference listPrefColor;
	ListPreference listPrefBackground;
	ListPreference listPrefMusic;

	ActionBar actionBar;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		Log.d(TAG ,"onCreate'd");
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.activity_settings_f4c);


		// getActionBar and the Up arrow exist only from API 11.
		if(  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}


//		Transparency Block
//		Populate Dropdown
		listPrefTransparency = (ListPreference) findPreference("pref_widget_transparency");
		Log.d(TAG ,"listPrefTransparency "+listPrefTransparency.toString());
		Log.d(TAG ,"listPrefTransparency "+listPrefTransparency.getValue());
		// On first run nothing is stored yet, so a default entry is picked; transparency defaults
		// to the first entry.
		if ( listPrefTransparency.getValue() == null ) {
			Log.d(TAG ,"listPrefTransparency.getValue() == null");
			listPrefTransparency.setValueIndex(0);
		}

//		Populate TextView
		listPrefTransparency.setSummary(listPrefTransparency.getEntry().toString());


		listPrefTransparency.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange( Preference preference ,Object newValue ) {
						//Set New Value For pref
						listPrefTransparency.setValue(newValue.toString());
						//Set New Summary Text to Selected
						preference.setSummary(listPrefTransparency.getEntry());

						//Return true to update list selected string and summary
						return true;
					}
				}
		);

//		Colour Block
//		Populate Dropdown
		listPrefColor = (ListPreference) findPreference("pref_widget_color");
		Log.d(TAG ,"listPrefColor "+listPrefColor.toString());
		Log.d(TAG ,"listPrefColor "+listPrefColor.getValue());
		if ( listPrefColor.getValue() == null ) {
			Log.d(TAG ,"listPrefColor.getValue() == null");
			// Colour defaults to the fourth entry (index 3), unlike the other lists.
			listPrefColor.setValueIndex(3);
		}

//		Populate TextView
		listPrefColor.setSummary(listPrefColor.getEntry().toString());


		listPrefColor.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange( Preference preference ,Object newValue ) {
						//Set New Value For pref
						listPrefColor.setValue(newValue.toString());
						//Set New Summary Text to Selected
						preference.setSummary(listPrefColor.getEntry());

						//Return true to update list selected string and summary
						return true;
					}
				}
		);

//		Background Block
//		Populate Dropdown
		listPrefBackground = (ListPreference) findPreference("pref_main_background");
		Log.d(TAG ,"listPrefBackground "+listPrefBackground.toString());
		Log.d(TAG ,"listPrefBackground "+listPrefBackground.getValue());
		if ( listPrefBackground.getValue() == null ) {
			Log.d(TAG ,"listPrefBackground.getValue() == null");
			// The background list also defaults to its first entry.
			listPrefBackground.setValueIndex(0);
		}

//		Populate TextView
		listPrefBackground.setSummary(listPrefBackground.getEntry().toString());


		listPrefBackground.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange( Preference preference ,Object newValue ) {
						//Set New Value For pref
						listPrefBackground.setValue(newValue.toString());
						//Set New Summary Text to Selected
						preference.setSummary(listPrefBackground.getEntry());

						//Return true to update list selected string and summary
						return true;
					}
				}
		);

//		Music Block
//		Populate Dropdown
		listPrefMusic = (ListPreference) findPreference("pref_music");
		Log.d(TAG ,"listPrefMusic "+listPrefMusic.toString());
		Log.d(TAG ,"listPrefMusic "+listPrefMusic.getValue());
		if ( listPrefMusic.getValue() == null ) {
			Log.d(TAG ,"listPrefMusic.getValue() == null");
			// The music list also defaults to its first entry.
			listPrefMusic.setValueIndex(0);
		}

//		Populate TextView
		listPrefMusic.setSummary(listPrefMusic.getEntry().toString());


		listPrefMusic.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange( Preference preference ,Object newValue ) {
						//Set New Value For pref
						listPrefMusic.setValue(newValue.toString());
						//Set New Summary Text to Selected
						preference.setSummary(listPrefMusic.getEntry());

						//Return true to update list selected string and summary
						return true;
					}
				}
		);


	}// END onCreate(Bundle)

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		Log.d(TAG ,"onOptionsItemSelected'd");
		switch ( item.getItemId() ) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up closes this screen and returns to whatever opened it.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG ,"onDestroy'd");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d(TAG ,"onStop'd");
		// Leaving the screen closes it, so reopening always runs onCreate and refreshes every
		// summary.
		finish();
		super.onStop();
	}

}
