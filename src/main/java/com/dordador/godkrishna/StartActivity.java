/*
 * Settings screen built from the preferences XML; the file name is set before the XML loads, so
 * values are stored under flower_settings.
 */
package com.dordador.godkrishna;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class StartActivity extends PreferenceActivity {
    static final String PREFS_NAME = "flower_settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
        addPreferencesFromResource(R.xml.preferences);
    }
}
