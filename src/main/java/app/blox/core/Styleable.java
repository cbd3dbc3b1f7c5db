package app.blox.core;

import de.jalrafen.blox.free.R;

/**
 * The attribute arrays of the app's custom preferences.
 */
public class Styleable {

    public static final int[] SliderPreference = R.styleable.SliderPreference;
    public static final int[] ColorPreference = R.styleable.ColorPreference;
}
