/*
 * Shows the performance preferences and, only while resumed, listens for shared preference changes
 * through a PerfPresetManager built for the current screen.
 */
package de.jalrafen.blox.prefs;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.prefs.PerfPresetManager;

import de.jalrafen.blox.free.R;

@TargetApi(11)
public class PerformancePreferenceFragment extends PreferenceFragment {

    /**
     * Kept in a field because SharedPreferences holds its change listeners weakly; a local
     * variable could be collected and stop receiving changes.
     */
    public PerfPresetManager prefsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_performance);
    }

    @Override
    public void onResume() {
        super.onResume();
        prefsListener = new PerfPresetManager(getPreferenceScreen());
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume; the field is cleared, and the next resume
        // builds a new manager.
        prefsListener.unregister(getActivity());
        prefsListener = null;
    }
}
