/*
 * Covers LocationMore, the About tab and the recreation of MainActivity. LocationMore
 * reverse-geocodes the shared position away from the main thread and lists the address fields.
 * Lookups go through TestGeocoder, whose static fields hold the addresses to return and record the
 * coordinates and thread of the last call. LocationMore is built from the intent that MainActivity
 * started, so it receives the same extras the app passes.
 */
package eu.raltelin.aptcalc;

import static eu.raltelin.aptcalc.Screens.click;
import static eu.raltelin.aptcalc.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** LocationMore, the About tab and recreation. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabsTest {
    private static String url(Activity activity, int id) {
        // Link views hold Spanned text; the first URLSpan's target is the address the link opens.
        Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
        return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void locationMoreShowsTheAddressOfTheSharedPlaceAndOkCloses() throws InterruptedException {
        Address address = new Address(Locale.US);
        address.setLocality("Sofia");
        address.setCountryName("Bulgaria");
        address.setCountryCode("BG");
        address.setAdminArea("Sofia City");
        address.setPostalCode("1000");
        address.setThoroughfare("Vitosha");
        address.setSubThoroughfare("1");
        // This is a static list, so it has to be set before LocationMore makes its lookup.
        TestGeocoder.addresses = Collections.singletonList(address);
        LocationTest.grant();
        MainActivity activity = Screens.start();
        LocationTest.fixAtSofia(activity);

        click(activity, R.id.btnMore);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationMore.class.getName(), intent.getComponent().getClassName());
        LocationMore more = Robolectric.buildActivity(LocationMore.class, intent).setup().get();
        // The lookup finishes on another thread and posts its result back, so the loop polls. Each
        // round waits 10 ms and runs queued main-thread work, stopping once the city is filled or
        // after 500 rounds, about five seconds.
        for (int i = 0; i < 500 && text(more, R.id.tvCity).isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotSame(Looper.getMainLooper().getThread(), TestGeocoder.thread);
        assertEquals(Screens.SOFIA_LAT, TestGeocoder.latitude, 0);
        assertEquals(Screens.SOFIA_LON, TestGeocoder.longitude, 0);
        assertEquals("City:    Sofia", text(more, R.id.tvCity));
        assertEquals("Country:    Bulgaria", text(more, R.id.tvCountry));
        assertEquals("Country Code:    BG", text(more, R.id.tvCountryCode));
        assertEquals("Admin Area:    Sofia City", text(more, R.id.tvAdmArea));
        assertEquals("Postal Code:    1000", text(more, R.id.tvPostCode));
        assertEquals("Address:    Vitosha / 1", text(more, R.id.tvAddress));
        // The 550 is the altitude set by fixAtSofia, shown in double form.
        assertEquals("Altitude:    550.0", text(more, R.id.tvAltitude));
        // The expected DST text follows the JVM default zone at the current moment, so the check
        // holds in any season.
        boolean dst = TimeZone.getDefault().inDaylightTime(new Date());
        assertEquals("Is DST in effect:     " + (dst ? "YES" : "NO"), text(more, R.id.tvIsDST));

        click(more, R.id.btnOK);
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertTrue(more.isFinishing());
    }

    @Test
    public void aboutTabShowsLinksLegendAndOpensTheRewardPage() {
        MainActivity activity = Screens.start();
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Idling lets the pager switch to tab 2, the About page, and create its views before they
        // are read.
        ShadowLooper.idleMainLooper();

        assertEquals("https://www.vendor.example//", url(activity, R.id.text_apt));
        assertEquals("http://forum.example/phpbb/viewforum.php?f=26//", url(activity, R.id.link_forum));
        String legend = Screens.text(activity, R.id.text_legend);
        assertTrue(legend.startsWith("DSD Time - Deep Sky Darkness."));
        assertTrue(legend.endsWith("Current Illu/Age - The Moon illumination/age in the current moment."));

        // The reward button opens its page through an ACTION_VIEW intent.
        click(activity, R.id.btnReward);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.vendor.example/astro/Reward.aspx", intent.getDataString());
    }

    @Test
    public void recreationKeepsTheSelectedDateTheRequestTimeAndTheFragments() {
        LocationTest.grant();
        // The activity is built directly, so the static position is reset by hand. The permission
        // is granted so that a location request gets registered.
        Screens.noFix();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Moving one day ahead makes the selected date differ from today, so keeping it across
        // recreation is a real check.
        click(controller.get(), R.id.btnNext);
        String date = text(controller.get(), R.id.tvSelectedDate);
        LocationManager manager = controller.get().getSystemService(LocationManager.class);
        // Listener count before recreation; afterwards there must be exactly one more.
        int requests = shadowOf(manager).getLocationUpdateListeners().size();

        controller.recreate();
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        assertEquals(date, text(activity, R.id.tvSelectedDate));
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        // The adapter must hand back the fragment that the manager restored, not a new instance,
        // so item 0 is the same object as the manager's first fragment.
        assertSame(activity.getSupportFragmentManager().getFragments().get(0), pages.getItem(0));
        assertEquals(requests + 1, shadowOf(manager).getLocationUpdateListeners().size());
    }
}
