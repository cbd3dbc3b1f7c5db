/*
 * Checks how the effects screen sets its sensor parallax checkbox from the sensors the device
 * reports. It also checks that the height animation list shows the chosen entry as its summary and
 * stores the picked value. Each sensor case registers its sensors with Robolectric's shadow
 * SensorManager before opening the screen.
 */
package de.jalrafen.blox.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class EffectsScreenTest {

    /**
     * Registers each given sensor type, opens the effects screen afterwards and returns its
     * sensor_parallax checkbox; with no arguments, no sensor is added.
     */
    static CheckBoxPreference sensorParallax(int... sensorTypes) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
        return (CheckBoxPreference) Screens.open(Screens.EFFECTS).findPreference("sensor_parallax");
    }

    @Test
    public void sensorParallaxWithNoSensorIsUncheckedAndDisabled() {
        // With no motion sensor the box is forced off and disabled, and the summary says why.
        CheckBoxPreference none = sensorParallax();
        assertFalse(none.isChecked());
        assertFalse(none.isEnabled());
        assertEquals("Not available: this device has no motion sensor", none.getSummary());
    }

    @Test
    public void sensorParallaxWithAnAccelerometerOnly() {
        // An accelerometer alone leaves the box checked and enabled, with a summary noting the
        // effect is less smooth.
        CheckBoxPreference accel = sensorParallax(Sensor.TYPE_ACCELEROMETER);
        assertTrue(accel.isChecked());
        assertTrue(accel.isEnabled());
        assertEquals("Accelerometer only: the effect is less smooth", accel.getSummary());
    }

    @Test
    public void sensorParallaxWithAGyroscopeStaysAsItIs() {
        // With a gyroscope present the box stays checked and enabled and gets no summary at all.
        CheckBoxPreference gyro = sensorParallax(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
        assertTrue(gyro.isChecked());
        assertTrue(gyro.isEnabled());
        assertNull(gyro.getSummary());
    }

    @Test
    public void heightAnimationSummaryShowsTheChosenEntry() {
        // The summary shows the entry label "Pulse" for the stored value "pulse", not the raw
        // value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("height_animation", "pulse").commit();
        PreferenceFragment screen = Screens.open(Screens.EFFECTS);
        assertEquals("Pulse", screen.findPreference("height_animation").getSummary());

        AlertDialog dialog = PerformanceScreenTest.openDialog(screen, "height_animation");
        // Clicking list position 0 picks the first entry; once the looper runs, the summary reads
        // "Off" and the stored value is "off".
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Off", screen.findPreference("height_animation").getSummary());
        assertEquals("off", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("height_animation", null));
    }
}
