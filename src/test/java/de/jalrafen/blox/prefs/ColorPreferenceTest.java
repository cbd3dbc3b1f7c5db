/*
 * Exercises the block colour preference on the effects screen through its dialog: dragging the hue
 * wheel, typing hex, picking one of four swatches, and confirming or cancelling. It checks the
 * JSON that reaches shared preferences, a base index plus four colours, and the fallback to
 * defaults for bad or partial JSON. It also checks that a non-persistent preference keeps its
 * colours through saved state. Pressing a button idles the main looper so the click's queued work
 * finishes before assertions.
 */
package de.jalrafen.blox.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.larswerkman.holocolorpicker.ColorPicker;

import de.jalrafen.blox.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {

    PreferenceFragment screen;
    ColorPreference pref;
    AlertDialog dialog;

    void open() {
        screen = Screens.open(Screens.EFFECTS);
        pref = (ColorPreference) screen.findPreference("block_colors");
        dialog = PerformanceScreenTest.openDialog(screen, "block_colors");
    }

    void dragWheel() {
        ColorPicker wheel = pref.colorPicker;
        float c = wheel.getWidth() / 2f;
        // The drag starts 124 dp right of the centre and ends 124 dp below it, a quarter turn, so
        // the picked colour moves away from its start.
        float r = 124 * wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c + r, c, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, c, c + r, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, c, c + r, 0));
    }

    void enterHex(String text) {
        pref.hexEditText.setText(text);
        // IME_NULL stands in for pressing Enter, which the preference treats as submitting the hex
        // text.
        pref.hexEditText.onEditorAction(EditorInfo.IME_NULL);
    }

    void press(int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs anything the click queued before the test reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static String hex(int color) {
        // Drops alpha and prints six upper-case hex digits, so 0xff12ab34 gives #12AB34, the form
        // the hex field shows.
        return String.format("#%06X", color & 0xffffff);
    }

    @Test
    public void dialogPicksByWheelHexAndSwatchAndOkStoresIt() {
        open();
        dragWheel();
        // The drag changes the current colour and writes it into the selected swatch, slot 0 at
        // first, updating its background and the hex text.
        int dragged = pref.currentColor;
        assertNotEquals(ColorPreference.DEFAULT_COLORS[0], dragged);
        assertEquals(dragged, pref.recentColors[0]);
        assertEquals(dragged, background(dialog.findViewById(R.id.vi_recent_color_1)));
        assertEquals(hex(dragged), pref.hexEditText.getText().toString());

        // Clicking the third swatch selects index 2 and loads that swatch's colour into the hex
        // field.
        dialog.findViewById(R.id.vi_recent_color_3).performClick();
        assertEquals(2, pref.selectedIndex);
        assertEquals(hex(ColorPreference.DEFAULT_COLORS[2]), pref.hexEditText.getText().toString());

        // Entering hex moves the wheel to that colour with alpha forced to ff and overwrites only
        // swatch 2, the selected one.
        enterHex("#12AB34");
        assertEquals(0xff12ab34, pref.colorPicker.getColor());
        assertEquals(0xff12ab34, pref.recentColors[2]);

        press(DialogInterface.BUTTON_POSITIVE);
        String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("block_colors", null);
        // OK stores JSON whose baseIdx is the selected swatch and whose cols hold all four
        // swatches: the dragged colour, two defaults and the typed one. The preview then shows the
        // base colour, 0xff12ab34.
        assertTrue(stored.startsWith("{\"baseIdx\":2,\"cols\":["));
        ColorPreference.ColorSettings settings = ColorPreference.parseSettings(stored, null);
        assertArrayEquals(new int[] { dragged, ColorPreference.DEFAULT_COLORS[1], 0xff12ab34,
                ColorPreference.DEFAULT_COLORS[3] }, settings.colors);
        assertEquals(0xff12ab34, background(pref.previewView));
    }

    @Test
    public void hexFieldTakesOnlyALeadingHashAndSixHexDigits() {
        // The field keeps at most one leading hash plus six hex digits: extra digits are cut, and
        // input stops at the first non-hex character or at any hash that is not first.
        open();
        pref.hexEditText.setText("#12345678");
        assertEquals("#123456", pref.hexEditText.getText().toString());
        pref.hexEditText.setText("1234567");
        assertEquals("123456", pref.hexEditText.getText().toString());
        pref.hexEditText.setText("12g4");
        assertEquals("12", pref.hexEditText.getText().toString());
        pref.hexEditText.setText("ab#");
        assertEquals("ab", pref.hexEditText.getText().toString());

        int before = pref.colorPicker.getColor();
        // Five digits after the hash are not applied, so the wheel keeps its colour, while six
        // digits without a hash are accepted.
        enterHex("#12345");
        assertEquals(before, pref.colorPicker.getColor());
        enterHex("abcdef");
        assertEquals(0xffabcdef, pref.colorPicker.getColor());
    }

    @Test
    public void cancelGoesBackToTheStoredColours() {
        open();
        dragWheel();
        // Cancelling discards the drag and reloads the swatches from storage, here the defaults
        // because nothing was stored yet.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(ColorPreference.DEFAULT_COLORS, pref.recentColors);

        // With stored JSON of baseIdx 1 and cols 1..4, reopening and cancelling a drag brings back
        // exactly those colours and index 1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("block_colors", "{\"baseIdx\":1,\"cols\":[1,2,3,4]}").commit();
        open();
        dragWheel();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, pref.recentColors);
        assertEquals(1, pref.selectedIndex);
    }

    @Test
    public void storedSettingsThatAreNotSuchJsonFallBackToTheDefaults() {
        // A stored value that is not JSON leaves the default swatches, and the preview shows the
        // first default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("block_colors", "not json").commit();
        pref = (ColorPreference) Screens.open(Screens.EFFECTS).findPreference("block_colors");
        assertArrayEquals(ColorPreference.DEFAULT_COLORS, pref.recentColors);
        assertEquals(ColorPreference.DEFAULT_COLORS[0], background(pref.previewView));

        // JSON with baseIdx but no cols takes the passed default colours and still keeps baseIdx
        // 3.
        ColorPreference.ColorSettings noCols = ColorPreference.parseSettings("{\"baseIdx\":3}", pref.defaultColors);
        assertArrayEquals(ColorPreference.DEFAULT_COLORS, noCols.colors);
        assertEquals(3, noCols.baseIndex);
    }

    @Test
    public void nonPersistentKeepsItsColoursAcrossSavedState() {
        open();
        // With persistence off, OK writes nothing to shared preferences, yet the colours survive a
        // save and restore of the hierarchy: the overwrite with 1..4 is undone by the restore.
        pref.setPersistent(false);
        dragWheel();
        int dragged = pref.currentColor;
        press(DialogInterface.BUTTON_POSITIVE);

        Bundle state = new Bundle();
        screen.getPreferenceScreen().saveHierarchyState(state);
        pref.recentColors = new int[] { 1, 2, 3, 4 };
        screen.getPreferenceScreen().restoreHierarchyState(state);
        assertEquals(dragged, pref.recentColors[0]);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("block_colors"));
    }
}
