package app.blox.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorSupport {

    /**
     * Returns 1 when the device has a gyroscope, 2 when it has an accelerometer only, and 0 when
     * it has neither.
     */
    public static int check(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope is checked first, so a device with both sensors reports 1, not 2.
        if (sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            return 1;
        }
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            return 2;
        }
        return 0;
    }
}
