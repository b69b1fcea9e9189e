/*
 * Checks how MainActivity gets, shows and stores the device position, and how it asks for the fine
 * location permission. Helpers grant the permission on the application shadow, feed a GPS position
 * for Sofia through the LocationManager shadow, and deliver permission answers under request code
 * 100, the code the activity is seen to request with. Results are read back from the screen and
 * from default SharedPreferences. The last position is kept there under latitudeLast and
 * longitudeLast, and saved locations under keys ending in L1 to L3.
 */
package eu.raltelin.aptcalc;

import static eu.raltelin.aptcalc.Screens.click;
import static eu.raltelin.aptcalc.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The device's location fix and the location permission. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    static void grant() {
        // The grant is made on the application shadow, so later permission checks by the activity
        // see it. Tests that need the denied path simply skip this call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
    }

    static void fixAtSofia(MainActivity activity) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Screens.SOFIA_LAT);
        location.setLongitude(Screens.SOFIA_LON);
        location.setAltitude(550);
        location.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling the main looper runs any callbacks queued by the update, so the screen and
        // preferences reflect it before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void answer(MainActivity activity, int result) {
        // Calls the activity's callback directly instead of going through a system dialog; the
        // single result applies to the one requested permission.
        activity.onRequestPermissionsResult(100, FINE, new int[]{result});
    }

    @Test
    public void fixIsShownStoredPassedToTab1AndCopiedIntoALocation() {
        grant();
        MainActivity activity = Screens.start();
        fixAtSofia(activity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        assertEquals("42.6977", text(activity, R.id.tvLatitude));
        assertEquals("23.3219", text(activity, R.id.tvLongitude));
        assertEquals("2.0", text(activity, R.id.tvTimeZone));
        assertEquals("42.6977", prefs.getString("latitudeLast", null));
        String sunset = text(activity, R.id.tvSunSet);
        assertEquals(Screens.sunsetTonight(activity, Screens.SOFIA_LAT, Screens.SOFIA_LON, 2.0), sunset);

        // btnGetCurr1 copies the current position into saved Location 1, with coordinates written
        // to eight decimals, so 42.6977 is stored as 42.69770000.
        click(activity, R.id.btnGetCurr1);
        assertEquals("42.69770000", prefs.getString("latitudeL1", null));
        assertEquals("23.32190000", prefs.getString("longitudeL1", null));
        assertEquals("2.0", prefs.getString("timeZoneL1", null));
    }

    @Test
    public void withoutAFixTheLastStoredFixIsUsed() {
        // Only the last stored coordinates are seeded. The permission is not granted in this test,
        // so the position the activity shows can only come from these preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("latitudeLast", "42.6977").putString("longitudeLast", "23.3219").apply();
        MainActivity activity = Screens.start();
        assertEquals("42.6977", text(activity, R.id.tvLatitude));
        String sunset = text(activity, R.id.tvSunSet);
        assertEquals(Screens.sunsetTonight(activity, Screens.SOFIA_LAT, Screens.SOFIA_LON, 2.0), sunset);
    }

    @Test
    public void withoutPermissionItAsksAndTellsTheAnswer() {
        MainActivity activity = Screens.start();
        // Starting without the permission is itself enough to trigger the request; the shadow
        // records it so its code and permissions can be checked.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(FINE, request.requestedPermissions);

        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Location permission Denied", ShadowToast.getTextOfLatestToast());

        // The permission is granted first so that the real permission state agrees with the answer
        // delivered next.
        grant();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("Location permission Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPermissionGrantedInTheSettingsAfterADenialGivesAFixOnReturn() {
        // This test builds the activity itself instead of using Screens.start, so the static
        // position has to be reset here.
        Screens.noFix();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        answer(controller.get(), PackageManager.PERMISSION_DENIED);
        grant();
        // Pausing and resuming stands in for coming back from the settings screen. After the
        // resume, the simulated position reaches the preferences, so the activity must start
        // listening again at that point.
        controller.pause().resume();
        fixAtSofia(controller.get());
        assertEquals("42.6977", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("latitudeLast", null));
    }

    @Test
    public void afterTheSixthDenialItAsksNoMore() {
        MainActivity activity = Screens.start();
        PermissionsRequest last = null;
        // For six rounds, each refresh after a denial must issue a new request object, checked by
        // identity against the previous one.
        for (int i = 0; i < 6; i++) {
            click(activity, R.id.btnRefresh);
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertNotSame(last, request);
            last = request;
            answer(activity, PackageManager.PERMISSION_DENIED);
        }
        // The seventh refresh must not ask again, so the last recorded request is still the same
        // object.
        click(activity, R.id.btnRefresh);
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void providersOffShowTheGpsDialogWhoseYesOpensLocationSettings() {
        grant();
        MainActivity activity = Screens.start();
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // With both the GPS and network providers off, a refresh shows the dialog read below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(activity, R.id.btnRefresh);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the positive button and idling the looper lets the dialog's handler start its
        // intent, which the shadow records rather than launches.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
