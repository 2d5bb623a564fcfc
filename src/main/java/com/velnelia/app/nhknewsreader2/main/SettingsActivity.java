/*
 * Fills the activity's content area with MyPreferenceFragment; replace removes any fragment
 * already there, so a recreated activity does not hold two copies.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the settings.
 */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }
}
