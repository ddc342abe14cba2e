/*
 * Builds the main screen's pages by tab position, creating a new fragment for each one. Business
 * khatas get Reports at position 1, and every later page moves one place right. The page count is
 * whatever the caller passes, so it must match the number of tabs in the tab layout.
 */
package com.quanevel.JebKhata.Pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quanevel.JebKhata.TabClasses.AdjustMoney;
import com.quanevel.JebKhata.TabClasses.Customers;
import com.quanevel.JebKhata.TabClasses.MySplitwiseFragment;
import com.quanevel.JebKhata.TabClasses.Profile;
import com.quanevel.JebKhata.TabClasses.Reports;
import com.quanevel.JebKhata.TabClasses.Todo;

/**
 * The pages of MainActivity, in the order of its tabs. Type "0" (personal): Customers, Adjust
 * money, Splitter, To-do, Profile. Any other type (business) has Reports second.
 */
public class Pager extends FragmentPagerAdapter {

    private final int tabCount;
    private final boolean personal;

    public Pager(FragmentManager fm, int tabCount, String type) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.tabCount = tabCount;
        // A null type, or any value other than "0", counts as business.
        this.personal = "0".equalsIgnoreCase(type);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (!personal) {
            if (position == 1) {
                return new Reports();
            }
            // Business positions after Reports drop by one so they reuse the personal mapping
            // below: position 2 becomes 1 (AdjustMoney) and position 5 becomes 4 (Profile).
            if (position > 1) {
                position--;
            }
        }
        switch (position) {
            case 0:
                return new Customers();
            case 1:
                return new AdjustMoney();
            case 2:
                return MySplitwiseFragment.Companion.getInstance();
            case 3:
                return new Todo();
            // Position 4, and any position beyond it, falls through to Profile.
            default:
                return new Profile();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
