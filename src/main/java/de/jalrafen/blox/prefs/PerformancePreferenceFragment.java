package de.jalrafen.blox.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import app.prefs.PerfPresetManager;

import de.jalrafen.blox.free.R;

@TargetApi(11)
public class PerformancePreferenceFragment extends PreferenceFragment {

    public PerfPresetManager prefsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_performance);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity p = getActivity();
        PreferenceScreen pref = getPreferenceScreen();

        // A new listener is created and registered on each resume and released in onPause, so it
        // only receives changes while the fragment is visible.
        prefsListener = new PerfPresetManager(pref);
        PreferenceManager.getDefaultSharedPreferences(p).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        prefsListener.unregister(getActivity());
        prefsListener = null;
    }
}
