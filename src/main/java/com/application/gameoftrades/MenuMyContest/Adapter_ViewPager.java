/*
 * Builds a fresh fragment for each of the three My Contest tabs the first time the pager asks for
 * that position; FragmentPagerAdapter then keeps and reuses it.
 */
package com.application.gameoftrades.MenuMyContest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of My_Contest_Main: position 0 is upcoming, 1 live and 2 completed, the same numbering as
 * My_Contest_Main.setStepBarActive. Only the page on screen is resumed.
 */
public class Adapter_ViewPager extends FragmentPagerAdapter {

    public Adapter_ViewPager(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new My_Contest_Live();
            case 2:
                return new My_Contest_Completed();
            // Any position other than 1 or 2, including 0, gives the upcoming tab, so raising
            // getCount without adding a case would show extra upcoming pages.
            default:
                return new My_Contest_Upcoming();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
