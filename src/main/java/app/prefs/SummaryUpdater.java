package app.prefs;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * This class matches a preference summary with it's current value.
 */
public class SummaryUpdater implements Preference.OnPreferenceChangeListener {

    /**
     * One shared listener serves every bound preference, since it keeps no per-preference state.
     */
    public static SummaryUpdater instance = new SummaryUpdater();

    /**
     * Bind the specified preference's summary to its value.
     *
     * @param preference Preference to bind.
     */
    public static void bind(Preference preference) {
        preference.setOnPreferenceChangeListener(instance);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        // Fires the listener once by hand so the summary shows the stored value before any change;
        // a missing key is read as an empty string.
        instance.onPreferenceChange(preference, prefs.getString(preference.getKey(), ""));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String valueStr = newValue.toString();
        CharSequence summaryStr = valueStr;

        if (preference instanceof ListPreference) {
            // list preference, retrieve entry for current value
            ListPreference pref = (ListPreference) preference;
            int idx = pref.findIndexOfValue(valueStr);
            if (idx >= 0) {
                summaryStr = pref.getEntries()[idx];
            }
            else {
                // A value with no matching entry clears the summary instead of showing the raw
                // value.
                summaryStr = null;
            }
        }

        preference.setSummary(summaryStr);
        // Always accepts the change, so the new value is persisted.
        return true;
    }

}
