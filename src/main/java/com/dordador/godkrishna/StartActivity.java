package com.dordador.godkrishna;

import android.preference.PreferenceActivity;

public class StartActivity extends PreferenceActivity {
    static final String PREFS_NAME = "flower_settings";
}
