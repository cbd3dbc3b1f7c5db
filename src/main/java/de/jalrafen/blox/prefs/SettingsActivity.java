/*
 * Builds the settings headers from the pref_headers resource and refuses any fragment class name
 * except the performance and effects fragments.
 */
package de.jalrafen.blox.prefs;

import android.preference.PreferenceActivity;

import de.jalrafen.blox.free.R;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Compares full class names, so a fragment that is not one of these two classes is
        // rejected.
        return PerformancePreferenceFragment.class.getName().equals(fragmentName)
                || EffectsPreferenceFragment.class.getName().equals(fragmentName);
    }
}
