/*
 * Feeds a ViewPager2 one HomeCategoryFragment for each OlympusType in data, in the same order.
 * data must be assigned before the pager asks for the count or a page.
 */
package com.jallerio.apollo.Home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jallerio.apollo.Models.OlympusType;

import io.realm.RealmResults;

public class HomeCategoryPagerAdapter extends FragmentStateAdapter {
    public RealmResults<OlympusType> data;
    private static final int CARD_ITEM_SIZE = 10;

    public HomeCategoryPagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int position) {
        // The fragment receives only the type's ID and loads its own content.
        return HomeCategoryFragment.newInstance(data.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
