/*
 * Tests the performance settings screen, where a preset list and three individual settings (render
 * resolution, Gouraud shading, 20 fps limit) must stay consistent. Each test writes settings into
 * the default shared preferences, opens the screen through Screens, acts on it, and then checks
 * what was stored and the summaries shown. Picking a preset writes all three settings, cancelling
 * writes nothing, and changing one setting by hand re-derives the preset. The stored preset is "0"
 * (Custom) when no preset matches.
 */
package de.jalrafen.blox.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerformanceScreenTest {

    /**
     * Every test reads and writes the same default preferences that the screen uses, so values
     * stored before opening are what the screen starts from.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    void store(String resolution, boolean gouraud, boolean limit20fps) {
        prefs.edit().putString("render_resolution", resolution).putBoolean("gouraud_shading", gouraud)
                .putBoolean("limit_20fps", limit20fps).commit();
    }

    /**
     * Each boolean is read with the opposite of the expected value as its default, so a missing
     * key fails the assertion instead of passing by accident.
     */
    void assertStored(String preset, String resolution, boolean gouraud, boolean limit20fps) {
        assertEquals(preset, prefs.getString("perf_preset", null));
        assertEquals(resolution, prefs.getString("render_resolution", null));
        assertEquals(gouraud, prefs.getBoolean("gouraud_shading", !gouraud));
        assertEquals(limit20fps, prefs.getBoolean("limit_20fps", !limit20fps));
    }

    /**
     * The preference must be a DialogPreference. The main looper is idled after the click so the
     * dialog exists before getDialog is called.
     */
    static AlertDialog openDialog(PreferenceFragment screen, String key) {
        DialogPreference pref = (DialogPreference) screen.findPreference(key);
        pref.performClick(screen.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) pref.getDialog();
    }

    @Test
    public void opensWithPresetAndResolutionSummaries() {
        store("1.0", false, false);
        // The preferences were stored without a preset, so the "3" asserted below must have been
        // written when the screen opened and matched 1.0, off, off to High.
        PreferenceFragment screen = Screens.open(Screens.PERFORMANCE);
        assertEquals("High", screen.findPreference("perf_preset").getSummary());
        assertEquals("Full", screen.findPreference("render_resolution").getSummary());
        assertEquals("3", prefs.getString("perf_preset", null));
    }

    @Test
    public void opensCustomWhenNoPresetMatches() {
        // Full resolution with shading and the limit on matches no preset, so the screen stores
        // "0".
        store("1.0", true, true);
        PreferenceFragment screen = Screens.open(Screens.PERFORMANCE);
        assertEquals("Custom", screen.findPreference("perf_preset").getSummary());
        assertEquals("0", prefs.getString("perf_preset", null));
    }

    @Test
    public void pickingAPresetSetsItsSettings() {
        PreferenceFragment screen = Screens.open(Screens.PERFORMANCE);
        AlertDialog dialog = openDialog(screen, "perf_preset");
        // List position 0 is Low, which stores "1" with resolution 0.5 and both checkboxes on.
        // Idling lets the click handler run before the checks.
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertStored("1", "0.5", true, true);
        assertEquals("Low", screen.findPreference("perf_preset").getSummary());
        assertEquals("Half", screen.findPreference("render_resolution").getSummary());
        assertTrue(((CheckBoxPreference) screen.findPreference("limit_20fps")).isChecked());

        dialog = openDialog(screen, "perf_preset");
        // Position 2 is High: "3", resolution 1.0, both checkboxes off.
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertStored("3", "1.0", false, false);
    }

    @Test
    public void cancellingThePresetDialogChangesNothing() {
        // These values match Low, so opening stores "1". The final check shows that cancelling
        // keeps it.
        store("0.5", true, true);
        PreferenceFragment screen = Screens.open(Screens.PERFORMANCE);
        openDialog(screen, "perf_preset").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertStored("1", "0.5", true, true);
    }

    @Test
    public void changingASettingByHandSelectsTheMatchingPreset() {
        store("0.75", true, true);
        PreferenceFragment screen = Screens.open(Screens.PERFORMANCE);
        assertEquals("Custom", screen.findPreference("perf_preset").getSummary());

        CheckBoxPreference limit = (CheckBoxPreference) screen.findPreference("limit_20fps");
        // Turning the limit off gives 0.75, shading on, limit off. That matches Medium, so "2" is
        // stored without any dialog.
        limit.performClick(screen.getPreferenceScreen());
        assertStored("2", "0.75", true, false);
        assertEquals("Medium", screen.findPreference("perf_preset").getSummary());

        ((CheckBoxPreference) screen.findPreference("gouraud_shading")).performClick(screen.getPreferenceScreen());
        // Also turning shading off matches no preset, so the preset falls back to "0" and the
        // summary to Custom.
        assertStored("0", "0.75", false, false);
        assertEquals("Custom", screen.findPreference("perf_preset").getSummary());
        assertFalse(((CheckBoxPreference) screen.findPreference("gouraud_shading")).isChecked());
    }
}
