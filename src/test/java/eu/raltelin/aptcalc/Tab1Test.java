/*
 * Exercises Tab1 with Sofia saved and selected as Location 2 before start, so the tab's values
 * come from those stored coordinates and not from the device. Expected values come either from
 * calling the engine through the activity or from the reference night also used in EngineTest.
 * Dates are changed through the date picker and the next, previous and current buttons, and each
 * change refills the night's fields.
 */
package eu.raltelin.aptcalc;

import static eu.raltelin.aptcalc.Screens.click;
import static eu.raltelin.aptcalc.Screens.near;
import static eu.raltelin.aptcalc.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Tab1's night, date steps, date picker and NB mode at Location 2, Sofia. */
@RunWith(RobolectricTestRunner.class)
public class Tab1Test {
    private MainActivity activity;

    @Before
    public void startAtSofia() {
        // The preferences are written before start so that the activity's first fill of the tab
        // already sees Location 2.
        Screens.sofiaAsLocation2(RuntimeEnvironment.getApplication());
        activity = Screens.start();
    }

    private void pick(int year, int month, int day) {
        click(activity, R.id.tvSelectedDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 11 is December.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tonightIsFilledForTheChosenPlace() {
        // The screen values are read first, because sunsetTonight re-runs the engine for the same
        // place and night. The getters below then return exactly what the tab should have shown.
        String sunset = text(activity, R.id.tvSunSet);
        String moonrise = text(activity, R.id.tvMoomRize);
        String illumination = text(activity, R.id.tvIlluRange);
        String darkness = text(activity, R.id.tvDSDTime);
        assertEquals(Screens.today(), text(activity, R.id.tvSelectedDate));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertTrue(text(activity, R.id.tvDate).startsWith(day + "/"));
        assertTrue(text(activity, R.id.tvCurrentAge).matches("\\d+\\.\\d"));
        assertEquals("DSD Time:", text(activity, R.id.lbDSDTime));
        TextView glyph = activity.findViewById(R.id.tvMoonSize);
        // The moon size is shown as a single character drawn with a set typeface.
        assertEquals(1, glyph.length());
        assertNotNull(glyph.getTypeface());

        assertEquals(Screens.sunsetTonight(activity, Screens.SOFIA_LAT, Screens.SOFIA_LON, 2.0), sunset);
        assertEquals(activity.MoonRSa(), moonrise);
        assertEquals(activity.MoonIlluRange(), illumination);
        assertEquals(activity.Darkness(), darkness);

        click(activity, R.id.btnNext);
        click(activity, R.id.btnCurrent);
        assertEquals(Screens.today(), text(activity, R.id.tvSelectedDate));
    }

    @Test
    public void nextAndPrevCarryOverMonthsAndYears() {
        pick(2026, 11, 31);
        click(activity, R.id.btnNext);
        // From 31 December, next crosses into the new year; two steps back then land on the 30th.
        assertEquals("2027/1/1", text(activity, R.id.tvSelectedDate));
        assertEquals("1/2 Jan 2027", text(activity, R.id.tvDate));
        click(activity, R.id.btnPrev);
        click(activity, R.id.btnPrev);
        assertEquals("2026/12/30", text(activity, R.id.tvSelectedDate));
        assertEquals("30/31 Dec 2026", text(activity, R.id.tvDate));
    }

    @Test
    public void pickedDateShowsThatNight() {
        pick(2026, 11, 17);
        assertEquals("2026/12/17", text(activity, R.id.tvSelectedDate));
        assertEquals("17/18 Dec 2026", text(activity, R.id.tvDate));
        near("16:56", text(activity, R.id.tvSunSet), 2);
        near("12:23", text(activity, R.id.tvMoomRize), 5);
        // The engine gives size 8 for this night, and the tab shows it as the glyph h.
        assertEquals("h", text(activity, R.id.tvMoonSize));
    }

    @Test
    public void nbTimeCheckboxSwitchesTheDsdRowsAndStaysOnDateChange() {
        pick(2026, 11, 17);
        // Checking NB Time relabels the three DSD rows. They now show the NB length, the
        // astronomical twilight start (18:36, as AstrTwib in EngineTest) and its end.
        click(activity, R.id.chNBTime);
        assertEquals("NB Time:", text(activity, R.id.lbDSDTime));
        assertEquals("NB Start:", text(activity, R.id.lbDSDStart));
        near("11:33", text(activity, R.id.tvDSDTime), 2);
        near("18:36", text(activity, R.id.tvDSDStart), 2);

        click(activity, R.id.btnNext);
        assertEquals("NB End:", text(activity, R.id.lbDSDEnd));
        // The mode survives a date step: the end row still shows the engine's astronomical
        // twilight end, now for the next night.
        assertEquals(activity.AstrTwia(), text(activity, R.id.tvDSDEnd));

        click(activity, R.id.chNBTime);
        assertEquals("DSD Time:", text(activity, R.id.lbDSDTime));
        assertEquals(activity.Darkness(), text(activity, R.id.tvDSDTime));
    }
}
