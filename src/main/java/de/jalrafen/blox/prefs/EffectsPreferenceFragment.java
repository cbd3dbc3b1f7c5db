/*
 * Loads the effects preferences and adapts the parallax checkbox to the result of
 * SensorSupport.check. With no sensor the checkbox is unchecked, disabled and given an explaining
 * summary; with accelerometer only it just gets a different summary. Any other result leaves the
 * summary from the XML.
 */
package de.jalrafen.blox.prefs;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import app.blox.core.SensorSupport;
import app.prefs.SummaryUpdater;

import de.jalrafen.blox.free.R;

@TargetApi(11)
public class EffectsPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_effects);

        // check if device has a sensor (0: none, 2: accelerometer only)
        int sensorsAvailable = SensorSupport.check(getActivity());
        if (sensorsAvailable == 0) {
            CheckBoxPreference sensorParallax = (CheckBoxPreference) findPreference("sensor_parallax");
            sensorParallax.setSummary(R.string.pref_summary_sensor_parallax_no_sensor);
            // setChecked stores false, so the effect stays off while the option cannot be changed.
            sensorParallax.setChecked(false);
            sensorParallax.setEnabled(false);
        } else if (sensorsAvailable == 2) {
            CheckBoxPreference sensorParallax = (CheckBoxPreference) findPreference("sensor_parallax");
            sensorParallax.setSummary(R.string.pref_summary_sensor_parallax_accel);
        }

        SummaryUpdater.bind(findPreference("height_animation"));
    }
}
