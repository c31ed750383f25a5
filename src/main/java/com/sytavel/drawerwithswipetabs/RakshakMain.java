/*
 * Builds a three-page swipe screen. Its adapter creates a fresh fragment for each page position
 * and takes the page titles from TITLES. FragmentPagerAdapter calls getItem only when a page has
 * no fragment yet, and reuses the fragment after that.
 */
package com.sytavel.drawerwithswipetabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class RakshakMain extends AppCompatActivity {
    /**
     * This array sets both the page count and the titles, so its order must match the position
     * checks in getItem: 0 is Utilization and 1 is StockDetail.
     */
    static final String[] TITLES = {"Utilization", "Stock Detail", "Span Margin"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rakshak_main);
        ViewPager pager = findViewById(R.id.rakPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new Utilization();
                } else if (position == 1) {
                    return new StockDetail();
                }
                // Any position other than 0 or 1 falls through to here; with three titles that is
                // only position 2.
                return new SpanMargin();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The position comes from the pager, which stays within getCount, so the index is
                // always inside TITLES.
                return TITLES[position];
            }
        });
    }
}
