/*
 * Shared helpers for the screen tests: starting MainActivity, reading and clicking views, seeding
 * a saved location and comparing clock times. Starting and clicking both idle the main looper
 * afterwards, so posted work has run before a test reads the screen.
 */
package eu.raltelin.aptcalc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Shared steps of the screen tests. */
final class Screens {
    static final double SOFIA_LAT = 42.6977, SOFIA_LON = 23.3219;

    private Screens() {}

    /** Clears the location fields that CurrentLocation keeps in statics across tests. */
    static void noFix() {
        // A throwaway instance is enough, since each setter writes shared state.
        CurrentLocation c = new CurrentLocation();
        c.setLatitude(0);
        c.setLongitude(0);
        c.setTimeZone(0);
        c.setAltitude(0);
        c.setIsDST(false);
    }

    static MainActivity start() {
        noFix();
        // setup drives create, start and resume; the idle then runs anything those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Sofia stored as Location 2 and selected, as Tab2 stores it. */
    static void sofiaAsLocation2(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("selected_radio", context.getResources().getInteger(R.integer.location2))
                .putString("latitudeL2", "42.69770000").putString("longitudeL2", "23.32190000")
                .putString("timeZoneL2", "2.0").apply();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1; no field is zero-padded.
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** The engine's sunset for a place tonight, as Tab1 should show it. */
    static String sunsetTonight(MainActivity engine, double lat, double lon, double timeZone) {
        Calendar c = Calendar.getInstance();
        engine.InitPosition(lon, lat, timeZone);
        // The engine takes the raw Calendar day, the zero-based month and the year minus 1900.
        engine.GetValues(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR) - 1900);
        return engine.SunRSb();
    }

    /** Clock times "HH:MM" within the given minutes of each other. */
    static void near(String expected, String actual, int minutes) {
        int diff = Math.abs(toMinutes(expected) - toMinutes(actual));
        // The distance is taken both ways round the clock. For example, 23:58 and 00:01 are 1437
        // raw minutes apart but only 3 after wrapping.
        assertTrue(expected + " expected, was " + actual, Math.min(diff, 1440 - diff) <= minutes);
    }

    private static int toMinutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }
}
