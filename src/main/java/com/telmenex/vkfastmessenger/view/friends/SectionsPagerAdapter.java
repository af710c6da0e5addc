/*
 * Supplies the two tabs of the friends screen. Position 0 gets the all-friends fragment from the
 * activity, any other position gets the online one, and tab titles come from app string resources.
 * The activity must have both fragments ready before the pager asks for them.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;

class SectionsPagerAdapter extends FragmentPagerAdapter {
    private final FriendsActivity activity;

    SectionsPagerAdapter(FriendsActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? activity.getFragment() : activity.getOnlineFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MApplication.getAppResources().getString(position == 0 ? R.string.friends_tab_title_all : R.string.friends_tab_title_online);
    }
}
