/*
 * Pager adapter that serves the three tab fragments from a fixed list, returning the same
 * instances by position instead of creating new ones; only the visible page is resumed.
 */
package eu.raltelin.aptcalc;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

class PageAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Fragment> fr_list;

    PageAdapter(FragmentManager fm, ArrayList<Fragment> fr_list) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fr_list =  fr_list;
    }

    @Override
    public Fragment getItem(int i) {
        return fr_list.get(i);
    }

    @Override
    public int getCount() {
        return fr_list.size();
    }
}
