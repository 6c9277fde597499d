package com.jallerio.apollo.Olympus.ui.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jallerio.apollo.Ops.ApolloApp;

/**
 * Creates one MenuFragment per menu of the current venue.
 */
public class MenuPagerAdapter extends FragmentStateAdapter {

    ApolloApp apolloApp;

    public MenuPagerAdapter(FragmentActivity fa, ApolloApp apolloApp) {
        super(fa);
        this.apolloApp = apolloApp;
    }

    @Override
    public Fragment createFragment(int position) {
        return MenuFragment.newInstance(position);
    }

    /**
     * Each snapshot builds new menu objects, so a page's id is its menu object's: a live update
     * replaces the pages instead of keeping those of the old menus.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(apolloApp.olympus.getMenus().get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < getItemCount(); i++) if (getItemId(i) == itemId) return true;
        return false;
    }

    @Override
    public int getItemCount() {
        // Reports zero pages while the venue or its menus are null, so the pager creates no
        // fragments that would index into them.
        return apolloApp.olympus != null && apolloApp.olympus.getMenus() != null ? apolloApp.olympus.getMenus().size() : 0;
    }
}
