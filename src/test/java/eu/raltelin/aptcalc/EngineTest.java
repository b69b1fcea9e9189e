/*
 * Drives the native calculation engine through MainActivity's methods. Each test sets a place with
 * InitPosition(longitude, latitude, time zone hours), asks GetValues or GetFirstValues for a
 * night, then reads the formatted results. Times are compared with Screens.near, which allows a
 * few minutes' slack and wraps at midnight, so small numeric drift does not fail a test. The day,
 * zero-based month and years-since-1900 arguments follow java.util.Calendar, so 17, 11, 126 means
 * 17 December 2026.
 */
package eu.raltelin.aptcalc;

import static eu.raltelin.aptcalc.Screens.near;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** native-lib as the app calls it, in the device zone Europe/Sofia. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private MainActivity engine;

    @Before
    public void start() {
        // Screens.start also resets the shared static location fields, so one test's place cannot
        // leak into the next.
        engine = Screens.start();
    }

    @Test
    public void sofiaWinterNightMatchesTheReference() {
        engine.InitPosition(23.3219, 42.6977, 2);
        assertEquals(17, engine.GetValues(17, 11, 126));
        assertEquals("17/18 Dec 2026", engine.Title());
        near("16:56", engine.SunRSb(), 2);
        near("07:50", engine.SunRSa(), 2);
        near("18:02", engine.Nauticalb(), 2);
        near("06:44", engine.Nauticala(), 2);
        near("18:36", engine.AstrTwib(), 2);
        near("06:10", engine.AstrTwia(), 2);
        near("12:23", engine.MoonRSa(), 5);
        near("01:10", engine.MoonRSb(), 5);
        near("11:33", engine.NBTime(), 2);
        near("04:59", engine.Darkness(), 5);
        near("01:10", engine.DarknessStart(), 5);
        near("06:10", engine.DarknessEnd(), 2);
        // The range comes as "a% - b%"; stripping the percent signs and splitting on the dash
        // leaves two integers, each checked to within one point.
        String[] illu = engine.MoonIlluRange().replace("%", "").split(" - ");
        assertEquals(54, Integer.parseInt(illu[0]), 1);
        assertEquals(60, Integer.parseInt(illu[1]), 1);
        String[] age = engine.MoonAgeRange().split(" - ");
        assertEquals(8.6, Double.parseDouble(age[0]), 0.2);
        assertEquals(9.2, Double.parseDouble(age[1]), 0.2);
        assertEquals(8.9, Double.parseDouble(engine.MoonAgeCurr()), 0.2);
        assertEquals(8, engine.MoonSize());
    }

    @Test
    public void summerDatesAddTheDstHour() {
        engine.InitPosition(23.3219, 42.6977, 2);
        engine.GetValues(21, 5, 126);
        near("21:10", engine.SunRSb(), 2);
        near("05:47", engine.SunRSa(), 2);
        near("23:25", engine.AstrTwib(), 2);
        near("02:16", engine.Darkness(), 5);
    }

    @Test
    public void noAstronomicalNightGivesNoTimesAndZeroLengths() {
        engine.InitPosition(10, 60, 1);
        engine.GetValues(21, 5, 126);
        assertEquals("--:--", engine.Nauticalb());
        assertEquals("--:--", engine.AstrTwia());
        assertEquals("00:00", engine.NBTime());
        assertEquals("00:00", engine.Darkness());
    }

    @Test
    public void moonUpAllNightLeavesNoDarkness() {
        engine.InitPosition(-0.12, 51.5, 0);
        engine.GetValues(24, 11, 126);
        near("16:07", engine.MoonRSa(), 5);
        near("09:40", engine.MoonRSb(), 5);
        near("12:02", engine.NBTime(), 3);
        assertEquals("00:00", engine.Darkness());
        assertEquals("--:--", engine.DarknessStart());
    }

    @Test
    public void dayPastTheMonthEndCarriesIntoTheNextMonth() {
        engine.InitPosition(23.3219, 42.6977, 2);
        // Day 32 of December rolls over: the returned day is 1, and the title names the January
        // night of the next year.
        assertEquals(1, engine.GetFirstValues(32, 11, 126));
        assertEquals("1/2 Jan 2027", engine.Title());
    }
}
