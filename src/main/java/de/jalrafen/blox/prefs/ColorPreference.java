/*
 * Lets the user pick a color in a dialog with a hue wheel, saturation and value bars, a hex field
 * and four swatches, and stores the swatches and the selected index as one JSON string. The
 * constructor takes starting swatches from layout attributes, and onSetInitialValue and
 * onRestoreInstanceState replace them from a stored string. Picker changes flow through
 * onColorChanged into the hex field and the selected swatch, and swatch clicks feed the picker
 * back. onDialogClosed either writes the edited swatches with toSettingsString or reloads the
 * stored ones with parseSettings.
 */
package de.jalrafen.blox.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import de.jalrafen.blox.free.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ColorPreference extends DialogPreference implements View.OnClickListener, ColorPicker.OnColorChangedListener {

    public static final int[] DEFAULT_COLORS = { 0xff3147E5, 0xff2AE265, 0xffE52D7B, 0xffffCD17 };

    /**
     * Attribute colors; parseSettings hands back this same array whenever nothing usable is
     * stored.
     */
    public int[] defaultColors;
    /**
     * The four swatch colors in order, indexed directly by selectedIndex in the click and change
     * handlers.
     */
    public int[] recentColors;
    /**
     * Swatch the picker edits, 0 to 3; stored under "baseIdx".
     */
    public int selectedIndex = 0;
    /**
     * Last color reported by the picker, or the selected swatch color after loading; the dialog
     * and the row preview start from it.
     */
    public int currentColor;
    /**
     * When true, picker changes leave the swatches alone, no swatch is shown as active, and an
     * accepted color is moved to the front of the swatches on close.
     */
    public boolean recentPending = false;

    public View previewView;
    public ColorPicker colorPicker;
    public EditText hexEditText;

    public ColorPreference(Context context) {
        this(context, null);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogTitle(null);

        // The color1 to color4 attributes give the four starting swatch colors; any attribute left
        // unset falls back to DEFAULT_COLORS.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPreference);
        defaultColors = new int[4];
        defaultColors[0] = a.getColor(R.styleable.ColorPreference_color1, DEFAULT_COLORS[0]);
        defaultColors[1] = a.getColor(R.styleable.ColorPreference_color2, DEFAULT_COLORS[1]);
        defaultColors[2] = a.getColor(R.styleable.ColorPreference_color3, DEFAULT_COLORS[2]);
        defaultColors[3] = a.getColor(R.styleable.ColorPreference_color4, DEFAULT_COLORS[3]);
        // recentColors starts as the same array as defaultColors; the dialog edits a copy, so
        // Cancel can go back to the defaults.
        recentColors = defaultColors;
        selectedIndex = 0;
        currentColor = recentColors[selectedIndex];
        a.recycle();
        recentPending = false;

        setDialogLayoutResource(R.layout.color_preference_dialog);
        setWidgetLayoutResource(R.layout.color_widget);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Work on a copy, because onColorChanged writes into this array; without it, edits could
        // land in defaultColors, which parseSettings returns as its fallback.
        recentColors = recentColors.clone();

        colorPicker = (ColorPicker) view.findViewById(R.id.color_hue);
        SaturationBar saturationBar = (SaturationBar) view.findViewById(R.id.color_sat);
        ValueBar valueBar = (ValueBar) view.findViewById(R.id.color_val);
        colorPicker.addSaturationBar(saturationBar);
        colorPicker.addValueBar(valueBar);

        hexEditText = (EditText) view.findViewById(R.id.et_hex_color);

        colorPicker.setOnColorChangedListener(this);
        colorPicker.setColor(currentColor);
        colorPicker.setOldCenterColor(currentColor);

        ColorView vi = (ColorView) view.findViewById(R.id.vi_recent_color_1);
        // A swatch is active only if it is the selected one and no pending color is being chosen;
        // the four blocks differ only in id and index.
        vi.setActive(selectedIndex == 0 && !recentPending);
        vi.setBackgroundColor(recentColors[0]);
        vi.setOnClickListener(this);

        vi = (ColorView) view.findViewById(R.id.vi_recent_color_2);
        vi.setActive(selectedIndex == 1 && !recentPending);
        vi.setBackgroundColor(recentColors[1]);
        vi.setOnClickListener(this);

        vi = (ColorView) view.findViewById(R.id.vi_recent_color_3);
        vi.setActive(selectedIndex == 2 && !recentPending);
        vi.setBackgroundColor(recentColors[2]);
        vi.setOnClickListener(this);

        vi = (ColorView) view.findViewById(R.id.vi_recent_color_4);
        vi.setActive(selectedIndex == 3 && !recentPending);
        vi.setBackgroundColor(recentColors[3]);
        vi.setOnClickListener(this);

        hexEditText.setFilters(new InputFilter[] { new HexColorFilter() });
        hexEditText.setImeActionLabel(getContext().getString(android.R.string.ok), EditorInfo.IME_NULL);
        hexEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL is the id given to the custom action label above and also the id
                // reported for a hardware Enter key, so either one applies the typed text.
                if (actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hexEditText.getWindowToken(), 0);

                    String hex = hexEditText.getText().toString();
                    try {
                        // Accepts "#RRGGBB" (a '#' and more than 6 characters) or bare "RRGGBB"
                        // (exactly 6). For example, "#1A2B3C" loses the '#' and parses to
                        // 0x1A2B3C, and OR-ing in 0xff000000 gives the opaque 0xff1A2B3C. Shorter
                        // input such as "#12345" falls through and returns false.
                        if ((hex.length() > 6 && hex.charAt(0) == '#') ||
                                (hex.length() == 6 && hex.charAt(0) != '#')) {
                            if (hex.charAt(0) == '#') {
                                hex = hex.substring(1);
                            }
                            int color = Integer.parseInt(hex, 16) | 0xff000000;
                            colorPicker.setColor(color);
                            return true;
                        }
                    } catch (Exception e) {
                        // A number that parseInt rejects is only logged, and the method then
                        // returns false.
                        Log.w("ColorPreference", e.getMessage());
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        previewView = view.findViewById(R.id.vi_color_preview);
        previewView.setBackgroundColor(currentColor);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With a stored value, the swatches and selection come from the JSON; otherwise they come
        // from the attribute colors, with swatch 0 selected. The default string from
        // onGetDefaultValue is not read here.
        if (restoreValue) {
            ColorSettings settings = parseSettings(getPersistedString(null), defaultColors);
            recentColors = settings.colors;
            selectedIndex = settings.baseIndex;
        } else {
            recentColors = defaultColors;
            selectedIndex = 0;
        }
        currentColor = recentColors[selectedIndex];
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            if (recentPending) {
                // Find the first swatch within 2 of currentColor on each of red, green and blue;
                // alpha is not compared. For example, 0xff3248E5 against 0xff3147E5 gives deltas
                // of 1, 1 and 0, so index 0 matches.
                int oldIdx = -1;
                for (int i = 0; i < recentColors.length; i++) {
                    int deltaR = Math.abs(Color.red(currentColor) - Color.red(recentColors[i]));
                    int deltaG = Math.abs(Color.green(currentColor) - Color.green(recentColors[i]));
                    int deltaB = Math.abs(Color.blue(currentColor) - Color.blue(recentColors[i]));
                    if (deltaR <= 2 && deltaG <= 2 && deltaB <= 2) {
                        oldIdx = i;
                        break;
                    }
                }
                // On a match, the old front color moves into the matched slot and currentColor
                // takes the front, so the near-duplicate is replaced instead of added.
                if (oldIdx >= 0) {
                    recentColors[oldIdx] = recentColors[0];
                    recentColors[0] = currentColor;
                } else {
                    // With no match, every swatch shifts one place right, the last one is dropped,
                    // and currentColor goes first.
                    for (int i = recentColors.length - 1; i > 0; i--) {
                        recentColors[i] = recentColors[i - 1];
                    }
                    recentColors[0] = currentColor;
                }
                selectedIndex = 0;
            }
            // The change listener sees the same {"baseIdx":n,"cols":[...]} string that is then
            // stored.
            String persistedVal = toSettingsString(selectedIndex, recentColors);
            callChangeListener(persistedVal);
            persistString(persistedVal);
            previewView.setBackgroundColor(recentColors[0]);
            notifyChanged();
        } else {
            // Cancel rereads the stored string, so edits made to the copy are dropped, then points
            // the picker at the restored selected color.
            ColorSettings settings = parseSettings(getPersistedString(null), defaultColors);
            recentColors = settings.colors;
            selectedIndex = settings.baseIndex;

            colorPicker.setColor(recentColors[selectedIndex]);
        }
    }

    @Override
    public void onClick(View view) {
        Dialog d = getDialog();
        if (d != null) {
            // Clear focus from the hex field, then mark only the clicked swatch as active, or none
            // while a pending color is being chosen.
            d.findViewById(R.id.et_hex_color).clearFocus();

            ColorView vi1 = (ColorView) d.findViewById(R.id.vi_recent_color_1);
            ColorView vi2 = (ColorView) d.findViewById(R.id.vi_recent_color_2);
            ColorView vi3 = (ColorView) d.findViewById(R.id.vi_recent_color_3);
            ColorView vi4 = (ColorView) d.findViewById(R.id.vi_recent_color_4);
            vi1.setActive(view.getId() == R.id.vi_recent_color_1 && !recentPending);
            vi2.setActive(view.getId() == R.id.vi_recent_color_2 && !recentPending);
            vi3.setActive(view.getId() == R.id.vi_recent_color_3 && !recentPending);
            vi4.setActive(view.getId() == R.id.vi_recent_color_4 && !recentPending);

            switch (view.getId()) {
                // Select the clicked swatch and load its color as both the new and the old picker
                // color, so further wheel changes edit that swatch.
                case R.id.vi_recent_color_1:
                    selectedIndex = 0;
                    colorPicker.setColor(recentColors[0]);
                    colorPicker.setOldCenterColor(recentColors[0]);
                    break;
                case R.id.vi_recent_color_2:
                    selectedIndex = 1;
                    colorPicker.setColor(recentColors[1]);
                    colorPicker.setOldCenterColor(recentColors[1]);
                    break;
                case R.id.vi_recent_color_3:
                    selectedIndex = 2;
                    colorPicker.setColor(recentColors[2]);
                    colorPicker.setOldCenterColor(recentColors[2]);
                    break;
                case R.id.vi_recent_color_4:
                    selectedIndex = 3;
                    colorPicker.setColor(recentColors[3]);
                    colorPicker.setOldCenterColor(recentColors[3]);
                    break;
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Alpha is dropped from the text, so 0xff1A2B3C shows as "#1A2B3C". Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale.
        String hex = String.format(Locale.ENGLISH, "#%02X%02X%02X", (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff);
        if (hexEditText != null) {
            hexEditText.setText(hex);
        }
        currentColor = color;
        // currentColor is always updated. Only outside pending mode, and while a dialog exists,
        // does the color also overwrite the selected swatch in the copied array and repaint that
        // swatch.
        if (!recentPending && getDialog() != null) {
            recentColors[selectedIndex] = currentColor;
            switch (selectedIndex) {
                case 0:
                    getDialog().findViewById(R.id.vi_recent_color_1).setBackgroundColor(currentColor);
                    break;
                case 1:
                    getDialog().findViewById(R.id.vi_recent_color_2).setBackgroundColor(currentColor);
                    break;
                case 2:
                    getDialog().findViewById(R.id.vi_recent_color_3).setBackgroundColor(currentColor);
                    break;
                case 3:
                    getDialog().findViewById(R.id.vi_recent_color_4).setBackgroundColor(currentColor);
                    break;
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads from storage, so only a non-persistent one carries its
        // swatches through saved state, as the same JSON string.
        if (isPersistent()) {
            return superState;
        } else {
            final ColorSavedState myState = new ColorSavedState(superState);
            myState.settings = toSettingsString(selectedIndex, recentColors);
            return myState;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Null, or any state that is not exactly a ColorSavedState, goes to the superclass
        // unchanged.
        if (state == null || !state.getClass().equals(ColorSavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            ColorSavedState myState = (ColorSavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            ColorSettings settings = parseSettings(myState.settings, defaultColors);
            recentColors = settings.colors;
            selectedIndex = settings.baseIndex;
        }
    }

    /**
     * Adds the settings JSON after the superclass state; the Parcel constructor must read in the
     * order that writeToParcel writes.
     */
    public static class ColorSavedState extends BaseSavedState {
        public String settings;

        public ColorSavedState(Parcelable superState) {
            super(superState);
        }

        public ColorSavedState(Parcel source) {
            super(source);
            settings = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(settings);
        }

        public static final Parcelable.Creator<ColorSavedState> CREATOR = new Parcelable.Creator<ColorSavedState>() {
            public ColorSavedState createFromParcel(Parcel in) {return new ColorSavedState(in);}
            public ColorSavedState[] newArray(int size) {return new ColorSavedState[size];}
        };
    }

    /**
     * Parses the string built by toSettingsString. Null input gives defaultColors with index 0. On
     * any parse error the colors fall back to defaultColors, but baseIndex keeps whatever was read
     * first, so {"baseIdx":2} with no "cols" yields index 2 and the defaults.
     */
    public static ColorSettings parseSettings(String settings, int[] defaultColors) {
        ColorSettings colorSettings = new ColorSettings();
        colorSettings.colors = defaultColors;

        if (settings != null) {
            try {
                JSONTokener tokener = new JSONTokener(settings);
                JSONObject root = (JSONObject) tokener.nextValue();
                colorSettings.baseIndex = root.getInt("baseIdx");

                JSONArray cols = root.getJSONArray("cols");
                colorSettings.colors = new int[cols.length()];
                for (int i = 0; i < cols.length(); i++) {
                    colorSettings.colors[i] = cols.getInt(i);
                }

            } catch (Exception e) {
                Log.w("ColorPreference", "Failed parsing color settings: " + settings);
                colorSettings.colors = defaultColors;
            }
        }
        return colorSettings;
    }

    /**
     * Null colors give null, and a JSONException also leaves null. Colors are written as signed
     * ints, so 0xff3147E5 is stored as -13547547.
     */
    public static String toSettingsString(int index, int[] colors) {
        if (colors == null) {
            return null;
        }
        String s = null;
        try {
            JSONArray cols = new JSONArray();
            for (int i = 0; i < colors.length; i++) {
                cols.put(colors[i]);
            }

            JSONObject root = new JSONObject();
            root.put("baseIdx", index);
            root.put("cols", cols);

            s = root.toString();
            Log.d("ColorPreference", s);
        } catch (JSONException e) {
            Log.e("ColorPreference", "Failed converting color settings to JSON: " + e.getMessage());
        }
        return s;
    }

    public static class ColorSettings {
        public int[] colors = DEFAULT_COLORS;
        public int baseIndex = 0;
    }

    /**
     * Keeps source characters in order and stops at the first one not allowed at its position, so
     * the kept prefix replaces the typed or pasted text. '#' is allowed only at position 0. Hex
     * digits are allowed at positions 0 to 5, or at 6 when the field or the pasted text starts
     * with '#'. For example, pasting "#ABCDEF12" into an empty field keeps "#ABCDEF": 'F' lands at
     * 6 through the pasted '#', and '1' at 7 is cut.
     */
    public class HexColorFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String s = "";
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (dstart == 0 && c == '#') {
                    // insert '#' at start of field -> add '#' to filtered string
                    s = s + c;
                } else if (dstart < 6 && isHexDigit(c)) {
                    // insert valid hex digits
                    s = s + c;
                } else if (dest.length() > 0 && dest.charAt(0) == '#' && dstart < 7 && isHexDigit(c)) {
                    // insert valid hex digits in row after '#'
                    s = s + c;
                } else if (source.length() > 0 && source.charAt(start) == '#' && dstart < 7 && isHexDigit(c)) {
                    // start pasting hex color with '#'
                    s = s + c;
                } else {
                    // stop at the first character that is not allowed
                    return s;
                }
                // Position the next kept character will occupy in the field.
                dstart++;
            }
            return s;
        }

        public final boolean isHexDigit(char c) {
            return Character.isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
        }
    }
}
