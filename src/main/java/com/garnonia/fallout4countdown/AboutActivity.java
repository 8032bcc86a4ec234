package com.garnonia.fallout4countdown;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * About screen, opened from the drawer's About entry: the app's name and what it does.
 */
public class AboutActivity extends Activity {

    private String TAG = "AboutActivity";

    /**
     * Inflates activity_about, whose tvAbout shows the about_text string; nothing else happens
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate'd");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

}
