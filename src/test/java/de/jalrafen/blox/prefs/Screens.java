/*
 * Opens one page of the settings activity in a Robolectric test and returns the fragment that
 * holds its preferences.
 */
package de.jalrafen.blox.prefs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import org.robolectric.Robolectric;

/**
 * Opens a settings screen as a user does: the settings activity and a tap on its header.
 */
public class Screens {

    /**
     * These are header positions in the activity's header list, passed both to getItem and to
     * onHeaderClick.
     */
    public static final int PERFORMANCE = 0;
    public static final int EFFECTS = 1;

    public static PreferenceFragment open(int header) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onHeaderClick((PreferenceActivity.Header) settings.getListAdapter().getItem(header), header);
        // Idling runs the fragment transaction started by the header click, so findFragmentById
        // can find the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by the framework's "prefs" id from the "android" package.
        int prefs = settings.getResources().getIdentifier("prefs", "id", "android");
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(prefs);
    }
}
