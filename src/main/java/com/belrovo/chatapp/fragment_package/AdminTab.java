/*
 * Shows an admin screen with two swipeable tabs, Users and Groups. A FragmentPagerAdapter creates
 * each tab's fragment, and a TabLayout, linked to the ViewPager after layout, shows the titles.
 */
package com.belrovo.chatapp.fragment_package;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovo.chatapp.R;

public class AdminTab extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_admin_tab, container, false);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            // This array sets both the tab count and the titles, so getItem must handle every
            // index it allows.
            String[] title = {"Users", "Groups"};

            @Override
            public Fragment getItem(int position) {

                switch (position) {

                    case 0:
                        return new AdminUserListTab(getActivity());

                    case 1:
                        return new AdminGroupListTab(getActivity());

                }

                // Only reached for positions above 1, which getCount never produces.
                return null;
            }

            @Override
            public int getCount() {
                return title.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title[position];
            }
        });

        // Posting defers setupWithViewPager to the view's message queue, so it runs after this
        // method returns and the tab layout is attached.
        tabLayout.post(new Runnable() {

            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // Moves the tab indicator as the user swipes between pages.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        return view;
    }
}
