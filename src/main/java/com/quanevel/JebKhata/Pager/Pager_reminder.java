/*
 * Supplies the reminder screen's tabs, creating a fresh fragment for each position. The tab count
 * is taken from the caller unchanged.
 */
package com.quanevel.JebKhata.Pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quanevel.JebKhata.TabClasses.Late;
import com.quanevel.JebKhata.TabClasses.PendingToday;
import com.quanevel.JebKhata.TabClasses.Upcoming;

/**
 * Pages of the reminders screen: 0 Late, 1 PendingToday, 2 Upcoming.
 */
public class Pager_reminder extends FragmentPagerAdapter {

    int tabCount;

    public Pager_reminder(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Late();
            case 1:
                return new PendingToday();
            // Position 2, and any position past it, gives Upcoming, so a count above three repeats
            // that page.
            default:
                return new Upcoming();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
