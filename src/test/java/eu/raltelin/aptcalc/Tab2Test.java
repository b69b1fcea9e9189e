/*
 * Tests Tab2's three saved locations: checking and storing on Save, the selected radio button, and
 * switching between decimal and degrees-minutes-seconds entry. Stored values are read back from
 * default SharedPreferences. Coordinates are kept there as strings with eight decimals, and the
 * time zone as a one-decimal string such as 2.0. A refused save shows a toast and leaves the
 * location's keys and the stored radio selection untouched.
 */
package eu.raltelin.aptcalc;

import static eu.raltelin.aptcalc.Screens.click;
import static eu.raltelin.aptcalc.Screens.text;
import static eu.raltelin.aptcalc.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Tab2's saved locations and coordinate format. */
@RunWith(RobolectricTestRunner.class)
public class Tab2Test {
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void startApp() {
        activity = Screens.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void assertSaveRefused(String toast) {
        // Every refusal must leave Location 3 as empty strings and the current-location radio
        // still stored. This holds even though rbLocation3 was clicked.
        click(activity, R.id.btnSave);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("latitudeL3", null));
        assertEquals("", prefs.getString("timeZoneL3", null));
        assertEquals(activity.getResources().getInteger(R.integer.current), prefs.getInt("selected_radio", -1));
    }

    @Test
    public void savedLocationIsNormalisedStoredAndUsedByTab1() {
        type(activity, R.id.etLocation2, "Sofia");
        type(activity, R.id.etLatitudeL2, "42.6977");
        type(activity, R.id.etLongitudeL2, "23.3219");
        type(activity, R.id.etTimeZoneL2, "2");
        click(activity, R.id.rbLocation2);
        click(activity, R.id.btnSave);

        assertEquals("Sofia", prefs.getString("location2", null));
        assertEquals("42.69770000", prefs.getString("latitudeL2", null));
        assertEquals("23.32190000", prefs.getString("longitudeL2", null));
        assertEquals("2.0", prefs.getString("timeZoneL2", null));
        assertEquals(activity.getResources().getInteger(R.integer.location2), prefs.getInt("selected_radio", -1));
        assertFalse(((RadioButton) activity.findViewById(R.id.rbCurrent)).isChecked());

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // Leaving tab 0 and returning makes Tab1 fill again from the saved selection, which is now
        // Location 2.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        String sunset = text(activity, R.id.tvSunSet);
        assertEquals(Screens.sunsetTonight(activity, Screens.SOFIA_LAT, Screens.SOFIA_LON, 2.0), sunset);
    }

    @Test
    public void emptyOrOutOfRangeValueGivesItsToastAndStoresNothing() {
        click(activity, R.id.rbLocation3);
        type(activity, R.id.etLongitudeL3, "23.3219");
        type(activity, R.id.etTimeZoneL3, "2");
        assertSaveRefused("Please enter Latitude for Location3");

        type(activity, R.id.etLatitudeL3, "90.5");
        // The bounds are inclusive. Latitude 90.5 is refused but -90 passes, longitude -180.01
        // fails while 180 passes, and time zones run from -12 to 14, so -12.5 fails.
        assertSaveRefused("Please enter Latitude between -90 and 90 degrees for Location3");
        type(activity, R.id.etLatitudeL3, "-90");
        type(activity, R.id.etLongitudeL3, "-180.01");
        assertSaveRefused("Please enter Longitude between -180 and 180 degrees for Location3");
        type(activity, R.id.etLongitudeL3, "180");
        type(activity, R.id.etTimeZoneL3, "-12.5");
        assertSaveRefused("Please enter Time Zone between -12 and 14 for Location3");

        type(activity, R.id.etTimeZoneL3, "14");
        click(activity, R.id.btnSave);
        // The boundary values are accepted and normalised: -90 is stored as -90.00000000 and 14 as
        // 14.0.
        assertEquals("-90.00000000", prefs.getString("latitudeL3", null));
        assertEquals("14.0", prefs.getString("timeZoneL3", null));
    }

    @Test
    public void formatCheckboxSwitchesAndConvertsBothWays() {
        type(activity, R.id.etLatitudeL1, "-12.5");
        click(activity, R.id.btnSave);
        type(activity, R.id.etLatitudeL2, "-0.5");
        click(activity, R.id.chFormatCoord);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etLatitudeGeoL1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.etLatitudeL1).getVisibility());
        // 0.5 degree is 30 minutes. The sign is kept even when the degree part is zero, giving -00
        // 30 00.000.
        assertEquals("-12 30 00.000", text(activity, R.id.etLatitudeGeoL1));
        assertEquals("-00 30 00.000", text(activity, R.id.etLatitudeGeoL2));
        assertTrue(prefs.getBoolean("formatCoord", false));

        type(activity, R.id.etLatitudeGeoL1, "-12 45 00");
        click(activity, R.id.btnSave);
        click(activity, R.id.chFormatCoord);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etLatitudeL1).getVisibility());
        // -12 45 00 is -(12 + 45/60) = -12.75.
        assertEquals("-12.75000000", text(activity, R.id.etLatitudeL1));
        assertEquals("-0.50000000", prefs.getString("latitudeL2", null));
        assertFalse(prefs.getBoolean("formatCoord", true));
    }

    @Test
    public void geoTextTakesCommasSpacesStrayMinusesAndMissingFields() {
        click(activity, R.id.chFormatCoord);
        // A comma acts as the decimal point and extra spaces are ignored. 10 15 36,0 is 10 + 15/60
        // + 36/3600 = 10.26.
        type(activity, R.id.etLatitudeGeoL1, " 10  15 36,0 ");
        // Missing minutes and seconds count as zero, so -12 is stored as -12.0.
        type(activity, R.id.etLatitudeGeoL2, "-12");
        // The minus inside the minutes field is dropped, so 12 3-0 is read as 12 degrees 30
        // minutes = 12.5.
        type(activity, R.id.etLatitudeGeoL3, "12 3-0");
        // Even with two dots in the degrees text, the stored value comes out as 12.
        type(activity, R.id.etLongitudeGeoL1, "1.2.3 0 0");
        click(activity, R.id.btnSave);
        assertEquals("10.26000000", prefs.getString("latitudeL1", null));
        assertEquals("-12.00000000", prefs.getString("latitudeL2", null));
        assertEquals("12.50000000", prefs.getString("latitudeL3", null));
        assertEquals("12.00000000", prefs.getString("longitudeL1", null));
        // After a save the field is rewritten with a point and three-decimal seconds.
        assertEquals("10 15 36.000", text(activity, R.id.etLatitudeGeoL1));
    }
}
