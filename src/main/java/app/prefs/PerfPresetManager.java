/*
 * Keeps a performance preset preference and three render settings (resolution, Gouraud shading, 20
 * fps limit) consistent in both directions. Choosing a preset writes that preset's resource values
 * into the three settings. Changing any of the three runs syncPreset, which picks the preset whose
 * values all match, or "0" if none does. onSharedPreferenceChanged handles both directions and
 * also refreshes the preset and resolution summaries.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import de.jalrafen.blox.free.R;
import de.jalrafen.blox.prefs.PerformancePresetPreference;

public class PerfPresetManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Looked up once by key in the constructor and used by every later callback; a key missing
     * from the screen leaves its field null.
     */
    public PerformancePresetPreference presetPref;
    public ListPreference resolutionPref;
    public CheckBoxPreference gouraudPref;
    public CheckBoxPreference limit20fpsPref;

    /**
     * parentScreen must hold all four keys with these preference types; presetPref supplies the
     * context for preferences and resources.
     */
    public PerfPresetManager(PreferenceScreen parentScreen) {
        presetPref = (PerformancePresetPreference) parentScreen.findPreference("perf_preset");
        resolutionPref = (ListPreference) parentScreen.findPreference("render_resolution");
        gouraudPref = (CheckBoxPreference) parentScreen.findPreference("gouraud_shading");
        limit20fpsPref = (CheckBoxPreference) parentScreen.findPreference("limit_20fps");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(presetPref.getContext());
        // Runs before the summary updates so the preset and its summary reflect the stored
        // settings when the screen opens.
        syncPreset(presetPref.getContext(), prefs);
        // Calling the listener directly fills both summaries at startup; the render_resolution
        // call also resyncs the preset once more.
        onSharedPreferenceChanged(prefs, "perf_preset");
        onSharedPreferenceChanged(prefs, "render_resolution");
    }

    public void unregister(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("perf_preset")) {
            // preset changed

            String valueStr = prefs.getString(key, "");
            // A value not among the entry values gives -1, which keeps the custom summary and
            // skips applying any preset.
            int idx = presetPref.findIndexOfValue(valueStr);
            CharSequence str = presetPref.getContext().getResources().getString(R.string.pref_summary_perf_preset_custom);
            if (idx >= 0) {
                str = presetPref.getEntries()[idx];
            }
            // bind summary and
            // update settings appropriate to preset selection
            presetPref.setSummary(str);

            // Called on every preset change, before the index check, so the flag is consumed even
            // for an unmatched value; settings are overwritten only when it returns true.
            boolean applyPreset = presetPref.consumeDialogClosed();

            if (idx >= 0 && applyPreset) {
                Resources res = presetPref.getContext().getResources();

                // Index 0 applies the low resources, 1 medium and 2 high; any other index leaves
                // the settings untouched. Each setValue or setChecked persists its value, so while
                // this listener is registered the change comes back through the branches below and
                // resyncs the preset.
                switch (idx) {
                    case 1:
                        resolutionPref.setValue(res.getString(R.string.render_resolution_preset_medium));
                        gouraudPref.setChecked(res.getBoolean(R.bool.gouraud_shading_preset_medium));
                        limit20fpsPref.setChecked(res.getBoolean(R.bool.limit_20fps_preset_medium));
                        break;
                    case 2:
                        resolutionPref.setValue(res.getString(R.string.render_resolution_preset_high));
                        gouraudPref.setChecked(res.getBoolean(R.bool.gouraud_shading_preset_high));
                        limit20fpsPref.setChecked(res.getBoolean(R.bool.limit_20fps_preset_high));
                        break;
                    case 0:
                        resolutionPref.setValue(res.getString(R.string.render_resolution_preset_low));
                        gouraudPref.setChecked(res.getBoolean(R.bool.gouraud_shading_preset_low));
                        limit20fpsPref.setChecked(res.getBoolean(R.bool.limit_20fps_preset_low));
                        break;
                }
            }
            Log.d("PerfPresetMgr", "perf_preset changed");
        }
        else if (key.equals("render_resolution")) {
            String valueStr = prefs.getString(key, "");
            int idx = resolutionPref.findIndexOfValue(valueStr);
            // An unknown resolution value clears the summary rather than showing fallback text.
            CharSequence str = null;
            if (idx >= 0) {
                str = resolutionPref.getEntries()[idx];
            }
            // update summary
            resolutionPref.setSummary(str);
            Log.d("PerfPresetMgr", key + " changed");
            // A new resolution can make the settings match another preset or none, so the preset
            // is recomputed after the summary.
            syncPreset(presetPref.getContext(), prefs);
        }
        else if (key.equals("gouraud_shading") || key.equals("limit_20fps")) {
            Log.d("PerfPresetMgr", key + " changed");
            syncPreset(presetPref.getContext(), prefs);
        }
    }

    /**
     * Checks low, medium, then high, and takes the first preset whose resolution string and both
     * flags equal the stored ones. Example: medium resolution and shading but a 20 fps flag unlike
     * the medium resource gives "0". If two presets share all three resources, the earlier one
     * wins.
     */
    public final void syncPreset(Context context, SharedPreferences prefs) {
        String resolution = prefs.getString("render_resolution", "");
        String lowRes = context.getString(R.string.render_resolution_preset_low);
        String midRes = context.getString(R.string.render_resolution_preset_medium);
        String hiRes = context.getString(R.string.render_resolution_preset_high);

        // Absent boolean keys read as false, so an unset checkbox matches only presets whose
        // resource is false.
        boolean gouraud = prefs.getBoolean("gouraud_shading", false);
        boolean gouraudLow = context.getResources().getBoolean(R.bool.gouraud_shading_preset_low);
        boolean gouraudMid = context.getResources().getBoolean(R.bool.gouraud_shading_preset_medium);
        boolean gouraudHi = context.getResources().getBoolean(R.bool.gouraud_shading_preset_high);

        boolean limit20fps = prefs.getBoolean("limit_20fps", false);
        boolean limit20fpsLow = context.getResources().getBoolean(R.bool.limit_20fps_preset_low);
        boolean limit20fpsMid = context.getResources().getBoolean(R.bool.limit_20fps_preset_medium);
        boolean limit20fpsHi = context.getResources().getBoolean(R.bool.limit_20fps_preset_high);

        if (resolution.equals(lowRes) && gouraud == gouraudLow && limit20fps == limit20fpsLow) {
            presetPref.setValue("1");
        }
        else if (resolution.equals(midRes) && gouraud == gouraudMid && limit20fps == limit20fpsMid) {
            presetPref.setValue("2");
        }
        else if (resolution.equals(hiRes) && gouraud == gouraudHi && limit20fps == limit20fpsHi) {
            presetPref.setValue("3");
        }
        else {
            presetPref.setValue("0");
        }
    }

}
