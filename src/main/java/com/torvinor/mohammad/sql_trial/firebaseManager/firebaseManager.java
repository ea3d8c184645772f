/*
 * Hosts three tabbed pages in a ViewPager below a toolbar that shows an up arrow. The pager gets
 * its fragments from TabPagerAdapter. The TabLayout takes its labels from the same adapter, so tab
 * order follows the adapter's positions.
 */
package com.torvinor.mohammad.sql_trial.firebaseManager;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torvinor.mohammad.sql_trial.R;

public class firebaseManager extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_manager);
        Toolbar manager_toolbar =
                (Toolbar) findViewById(R.id.firebase_manager_toolbar);
        setSupportActionBar(manager_toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.firebase_manager_FragContainer);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        TabLayout tabsLayout = (TabLayout) findViewById(R.id.firebase_manager_tabs);
        // Tabs are built from the adapter's getCount and getPageTitle, so the adapter must be set
        // before this call.
        tabsLayout.setupWithViewPager(viewPager);
    }


    /**
     * The fragment and title switches must share one position order, and getCount() must equal their case
     * count. Other positions return null.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only for a position that has no fragment in the
            // FragmentManager yet. Each page gets empty strings as its two arguments.
            switch (i) {
                case 0:
                    return ScientificInfoFragment.newInstance("", "");
                case 1:
                    return TradeInfoFragment.newInstance("", "");
                case 2:
                    return IndicationsFragment.newInstance("", "");
            }
            return null;
        }

        @Override
        public int getCount() {
            // Three, matching the cases 0 to 2 in both switches.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Scientific Info";
                case 1:
                    return "Trade Info";
                case 2:
                    return "Indications";
            }
            return null;
        }
    }
}
