/*
 * An integer preference shown as a label and a seek bar between minValue and maxValue, both read
 * from layout attributes. The bar works in offsets from minValue. Dragging updates value and the
 * label through the formatter, and the value is stored only when a drag ends. Non-persistent
 * instances keep value across state saves through SliderSavedState.
 */
package de.jalrafen.blox.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.jalrafen.blox.free.R;

public class SliderPreference extends Preference {

    /**
     * Always holds the real setting, not the bar offset.
     */
    public int value = 0;
    public int minValue = 0;
    public int maxValue = 100;

    public ValueFormatter formatter = new ValueFormatter() {
        @Override
        public String format(int value) {
            return "" + value;
        }
    };

    public TextView valueText;
    public SeekBar seekBar;

    public SliderPreference(Context context) {
        this(context, null, 0);
    }

    public SliderPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutResource(R.layout.slider_preference);
        // Both bounds are read before any value is bound.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference);
        minValue = a.getInteger(R.styleable.SliderPreference_minValue, 0);
        maxValue = a.getInteger(R.styleable.SliderPreference_maxValue, 100);
        a.recycle();
    }

    /**
     * Refreshes the label at once if the row is already bound; otherwise the next bind uses the
     * new formatter.
     */
    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        if (valueText != null) {
            valueText.setText(formatter.format(value));
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        valueText = (TextView) view.findViewById(R.id.tv_value);
        valueText.setText(formatter.format(value));

        seekBar = (SeekBar) view.findViewById(R.id.sb_slider);
        // The bar runs from 0 to maxValue minus minValue: with min 10, max 50 and value 25, the
        // bar max is 40 and the progress is 15.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Maps back, so progress 15 with min 10 gives value 25. This also runs when
                // setProgress is called from code.
                value = progress + minValue;
                valueText.setText(formatter.format(value));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes once per drag instead of on every progress step.
                persistInt(value);
            }
        });
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, minValue);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring with nothing stored yields minValue; otherwise the value from
        // onGetDefaultValue is used.
        value = restorePersistedValue ? getPersistedInt(minValue) : (Integer) defaultValue;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent slider reloads from storage, so only a non-persistent one puts value into
        // saved state.
        if (isPersistent()) {
            return superState;
        } else {
            final SliderSavedState myState = new SliderSavedState(superState);
            myState.value = value;
            return myState;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SliderSavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            SliderSavedState myState = (SliderSavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            value = myState.value;
            // If the row is bound, moving the bar also refreshes the label through
            // onProgressChanged.
            if (seekBar != null) {
                seekBar.setProgress(value - minValue);
            }
        }
    }

    /**
     * Parcel order must match: superclass state first, then value.
     */
    public static class SliderSavedState extends BaseSavedState {
        public int value;

        public SliderSavedState(Parcelable superState) {
            super(superState);
        }

        public SliderSavedState(Parcel source) {
            super(source);
            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }

        @SuppressWarnings("UnusedDeclaration")
        public static final Parcelable.Creator<SliderSavedState> CREATOR = new Parcelable.Creator<SliderSavedState>() {
            public SliderSavedState createFromParcel(Parcel in) {return new SliderSavedState(in);}
            public SliderSavedState[] newArray(int size) {return new SliderSavedState[size];}
        };
    }

    /**
     * Turns the integer value into the label text.
     */
    public interface ValueFormatter {
        String format(int value);
    }
}
