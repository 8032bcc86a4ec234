/*
 * Opens the settings screen with the action the drawer uses and checks each list preference's
 * summary. The summary shows the label of the stored value, or the list's default label when
 * nothing is stored. The test also checks that a choice updates both the summary and the stored
 * value, and that up finishes the screen.
 */
package com.garnonia.fallout4countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static SettingsActivity open() {
        Intent drawerIntent = new Intent("com.garnonia.fallout4countdown.SETTINGSACTIVITY");
        return Robolectric.buildActivity(SettingsActivity.class, drawerIntent).setup().get();
    }

    static String summary(SettingsActivity settings, String key) {
        return settings.findPreference(key).getSummary().toString();
    }

    @Test
    public void listsShowDefaultOrStoredEntryStoreAChoiceAndUpCloses() {
        SettingsActivity settings = open();
        // With nothing stored these are the lists' default labels, which differ from the values
        // the main screen's first start writes.
        assertEquals("Opaque", summary(settings, "pref_widget_transparency"));
        assertEquals("Amber", summary(settings, "pref_widget_color"));
        assertEquals("Stand by, blue", summary(settings, "pref_main_background"));
        assertEquals("Theme", summary(settings, "pref_music"));

        // the values the main screen writes on its first start
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_widget_color", "FFFFFF").putString("pref_music", "2").commit();
        settings = open();
        assertEquals("White", summary(settings, "pref_widget_color"));
        assertEquals("Stand by", summary(settings, "pref_music"));

        ListPreference color = (ListPreference) settings.findPreference("pref_widget_color");
        // Calls the change listener as a tap on an entry would. The true result, the new "Blue"
        // label and the stored hex value all follow from this one call.
        assertTrue(color.getOnPreferenceChangeListener().onPreferenceChange(color, "2ECFFF"));
        assertEquals("Blue", summary(settings, "pref_widget_color"));
        assertEquals("2ECFFF", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("pref_widget_color", null));

        // Up from the action bar finishes the screen rather than starting another one.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
