/*
 * Shows two word tabs, Pictionary and Abbreviation, in a ViewPager linked to a TabLayout. The
 * anonymous adapter builds each page fragment from its position, and the title array sets both the
 * page count and the tab labels.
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

public class Words extends Fragment {
    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public Words() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_words, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Pages are child fragments of this one, so they belong to its child fragment manager
        // rather than the activity's.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            String[] title = {
                    "Pictionary",
                    "Abbreviation"
            };


            @Override
            public Fragment getItem(int position) {
                switch (position){
                    case 0:
                        return new WordsPictionaryTab(getActivity());
                    case 1:
                        return new WordsAbbreviationTab(getActivity());
                }
                // Only reached for positions past 1; getCount returns 2, so the pager does not ask
                // for these.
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
        // Linking the tabs to the pager is posted to the TabLayout's queue, so it runs after the
        // current view setup returns.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        // Keeps the tab indicator following swipes between pages.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        return view;
    }


}
