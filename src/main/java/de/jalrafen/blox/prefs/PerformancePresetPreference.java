/*
 * A list preference that records each dialog close in a flag, which consumeDialogClosed reads
 * once.
 */
package de.jalrafen.blox.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class PerformancePresetPreference extends ListPreference {

    public boolean dialogClosed = false;

    public PerformancePresetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read and clear: returns true only on the first call after a close, whether the dialog was
     * confirmed or cancelled.
     */
    public boolean consumeDialogClosed() {
        boolean closed = dialogClosed;
        dialogClosed = false;
        return closed;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Set before super runs, because super may store the chosen value and notify listeners,
        // which then already see the flag.
        dialogClosed = true;
        super.onDialogClosed(positiveResult);
    }
}
