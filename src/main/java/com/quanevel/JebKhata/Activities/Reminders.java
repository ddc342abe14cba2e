/*
 * Shows reminders in three tabs backed by swipeable pages. onCreate binds the views, adds the
 * three tabs and only then builds the pager adapter, because the adapter is sized from
 * tabLayout.getTabCount(). Built earlier, it would receive a count of 0 instead of 3. Tab
 * selection and page swipes are wired in both directions so the two stay in step.
 */
package com.quanevel.JebKhata.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.quanevel.JebKhata.Pager.Pager_reminder;
import com.quanevel.JebKhata.R;
import com.google.android.material.tabs.TabLayout;

public class Reminders extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewpager;
    ImageView iv_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);
        init();
        onClicks();
        addTabs();
        createPagerAdapter();
        tablisteners();
    }

    private void onClicks() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Tab clicks move the pager through onTabSelected, and the page-change listener moves the tab
     * indicator when the user swipes. Unselected tab text is black and the selected tab's text is
     * colorPrimary.
     */
    private void tablisteners() {

        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.colorPrimary));

        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    private void createPagerAdapter() {

        Pager_reminder adapter = new Pager_reminder(getSupportFragmentManager(), tabLayout.getTabCount());
        viewpager.setAdapter(adapter);
    }

    /**
     * Tab order fixes the page positions: 0 is late, 1 is pending today and 2 is upcoming,
     * matching the index that onTabSelected passes to setCurrentItem.
     */
    private void addTabs() {

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(getResources().getString(R.string.late));

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(getResources().getString(R.string.pending_today));

        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText(getResources().getString(R.string.upcoming));

        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);
        tabLayout.addTab(tab3);
    }

    private void init() {
        iv_back = findViewById(R.id.iv_back);
        tabLayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewpager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
