package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings of the lunar view. LunarViewActivity rereads the preferences when this screen returns.
 */
public class LunarViewSettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lunar_view_settings);
    }
}
