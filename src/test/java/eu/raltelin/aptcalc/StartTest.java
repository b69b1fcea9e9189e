/*
 * Checks MainActivity's launcher start: three tabs with icons over a three-page pager, with the
 * first page's views already present. It also checks that the selection stays in step both ways,
 * from tabs to pager and from pager to tabs.
 */
package eu.raltelin.aptcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsThreeIconTabsOverTheirPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager pager = activity.findViewById(R.id.pager);

        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(pager.findViewById(R.id.tvSunSet));

        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        // instantiateItem returns the fragment for page 2, so its class shows that page is a Tab3.
        assertSame(pager.getAdapter().instantiateItem(pager, 2).getClass(), Tab3.class);
        assertNotNull(pager.findViewById(R.id.btnReward));

        // The reverse direction: moving the pager in code must also move the tab selection.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
