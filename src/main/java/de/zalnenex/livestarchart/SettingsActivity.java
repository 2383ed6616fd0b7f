package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings of the star chart and the main screen. MainActivity applies them when this screen
 * returns.
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
