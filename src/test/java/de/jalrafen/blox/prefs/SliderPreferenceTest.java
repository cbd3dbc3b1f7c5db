/*
 * Tests the slider preference on the effects screen by sending touch events to its SeekBar. It
 * checks how values map to progress, how the formatted label follows a drag, and when the value is
 * written. The first test shows that the label updates during a move but the value is stored only
 * on release. The second test shows that a non-persistent slider keeps its value through saved
 * hierarchy state without writing to preferences.
 */
package de.jalrafen.blox.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SliderPreferenceTest {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Maps a fraction of the track to an x coordinate inside the padding. For example, a width of
     * 200 with padding 10 on each side gives 10 + 0.5 × 180 = 100 for 0.5.
     */
    static float x(SeekBar bar, float fraction) {
        return bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    }

    /**
     * Sends a down at `from` and a move to `to`, both at the same time and mid-height. The up
     * event is sent only when `release` is true, so a drag can be left unfinished.
     */
    static void drag(SeekBar bar, float from, float to, boolean release) {
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x(bar, from), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x(bar, to), y, 0));
        if (release) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x(bar, to), y, 0));
        }
    }

    @Test
    public void draggingShowsTheFormattedValueAndReleasingStoresIt() {
        SliderPreference slider = (SliderPreference) Screens.open(Screens.EFFECTS).findPreference("animation_speed");
        assertEquals(10, slider.minValue);
        assertEquals(100, slider.maxValue);
        // Progress runs from 0 to max minus min (90), so progress 40 means value 50.
        assertEquals(90, slider.seekBar.getMax());
        assertEquals(40, slider.seekBar.getProgress());
        slider.setFormatter(new SliderPreference.ValueFormatter() {
            @Override
            public String format(int value) {
                return value + " %";
            }
        });
        // The label already shows the new format, so setFormatter redraws the current value.
        assertEquals("50 %", slider.valueText.getText().toString());

        drag(slider.seekBar, 0.5f, 1f, false);
        assertEquals("100 %", slider.valueText.getText().toString());
        // The drag has not been released yet, so nothing has been stored.
        assertFalse(prefs.contains("animation_speed"));
        drag(slider.seekBar, 1f, 0f, true);
        // Dragging to the left end gives progress 0, which is the minimum value 10. The ACTION_UP
        // stores it.
        assertEquals("10 %", slider.valueText.getText().toString());
        assertEquals(10, prefs.getInt("animation_speed", -1));
    }

    @Test
    public void nonPersistentKeepsItsValueAcrossSavedState() {
        PreferenceFragment screen = Screens.open(Screens.EFFECTS);
        SliderPreference slider = (SliderPreference) screen.findPreference("animation_speed");
        // With persistence off, the released drag to value 100 must survive through saved state
        // alone.
        slider.setPersistent(false);
        drag(slider.seekBar, 0.5f, 1f, true);

        Bundle state = new Bundle();
        screen.getPreferenceScreen().saveHierarchyState(state);
        // Resetting the progress before the restore shows that the restore brings back both value
        // 100 and progress 90 (100 − 10).
        slider.seekBar.setProgress(0);
        screen.getPreferenceScreen().restoreHierarchyState(state);
        assertEquals(100, slider.value);
        assertEquals(90, slider.seekBar.getProgress());
        assertFalse(prefs.contains("animation_speed"));
    }
}
