/*
 * Robolectric tests of a venue's menu tab, fed through Firestore with the shared venue helpers.
 * The first test seeds four menus, two of them active, with categories and dishes, and opens the
 * menu tab. It checks the tab order, one page's rows, which rows open the dish detail, the
 * analytics line and the detail screen. It then rebuilds a lone DynamicFragment's view and
 * rewrites the menus to check that the tabs follow. The second test checks that a venue with no
 * menus hides the loading view.
 */
package com.jallerio.apollo.olympus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.Olympus.ui.Menu.DynamicFragment;
import com.jallerio.apollo.Olympus.ui.Menu.ItemDetailActivity;
import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class VenueMenuTest extends VenueTestCase {

    @Test
    public void menuTabListsActiveMenusAndDishOpensDetail() {
        // Types go first: venue() points its type field at t1, which seedTypes has the app's start
        // store.
        seedTypes();
        db.collection("olympus").document("v1").set(venue("Luna"));
        String menus = "olympus/v1/menus";
        // Food is written before Drinks but has the higher index, and the tabs below read Drinks
        // then Food. m2 is inactive and m3 has no isActive field, and neither becomes a tab.
        db.collection(menus).document("m1").set(map("name", "Food", "index", 1, "isActive", true));
        db.collection(menus).document("m0").set(map("name", "Drinks", "index", 0, "isActive", true));
        db.collection(menus).document("m2").set(map("name", "Old", "index", 2, "isActive", false));
        db.collection(menus).document("m3").set(map("name", "Draft", "index", 3));
        db.collection(menus + "/m1/categories").document("Starters").set(map("index", 0, "dishes", list(
                map("name", "Soup", "price", "5", "description", "Hot", "isActive", true),
                map("name", "Gone", "price", "1", "isActive", false))));
        db.collection(menus + "/m1/categories").document("Mains").set(map("index", 1, "dishes", list(
                map("name", "Fish", "price", "", "isActive", true))));
        // One of Drinks' categories has an empty dish list and the other has none at all, and the
        // Drinks tab is still expected.
        db.collection(menus + "/m0/categories").document("Wine").set(map("index", 0, "dishes", list()));
        db.collection(menus + "/m0/categories").document("Beer").set(map("index", 1));

        OlympusActivity activity = open("v1").get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_menu);
        // Runs main-looper tasks posted with a delay of up to 300 ms before idle() settles the
        // rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idle();

        TabLayout tabs = activity.findViewById(R.id.menuTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Drinks", tabs.getTabAt(0).getText());
        assertEquals("Food", tabs.getTabAt(1).getText());
        ViewPager2 pager = activity.findViewById(R.id.menuContainer);
        pager.setCurrentItem(1, false);
        idle();
        RecyclerView rows = page(pager, 1);
        // The rows are Starters, Soup, Mains and Fish: each category adds a row of its own and the
        // inactive Gone dish is left out.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("", ((TextView) rows.getChildAt(3).findViewById(R.id.priceTextView)).getText().toString());
        // Row 0 is the Starters row, and clicking it opens nothing; row 1 is Soup.
        rows.getChildAt(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        rows.getChildAt(1).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertTrue(logged("FirebaseAnalytics").contains("MenuItemOpened MenuItemCategory=Starters,MenuItemName=Soup,MenuItemPrice=5,OlympusID=v1"));
        ItemDetailActivity item = Robolectric.buildActivity(ItemDetailActivity.class, detail).setup().get();
        assertEquals("Soup", ((TextView) item.findViewById(R.id.itemTitleTextView)).getText().toString());
        // The stored price "5" gains a dollar sign on the detail screen, while Fish's empty price
        // stays empty in its row.
        assertEquals("$5", ((TextView) item.findViewById(R.id.priceTextView)).getText().toString());
        assertEquals("Hot", ((TextView) item.findViewById(R.id.itemDescriptionTextView)).getText().toString());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance takes a position in app.menusIDs, not an ID, so m1's position is looked up.
        DynamicFragment dynamic = DynamicFragment.newInstance(app.menusIDs.indexOf("m1"));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dynamic).commitNow();
        // Its view is built again on the same instance.
        host.getSupportFragmentManager().beginTransaction().detach(dynamic).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(dynamic).commitNow();
        idle();
        assertEquals(4, ((RecyclerView) host.findViewById(R.id.menuRecyclerView)).getAdapter().getItemCount());

        // Later snapshots replace the menus, the second one arriving before the first is built.
        db.collection(menus).document("m0").set(map("name", "Drinks", "index", 0, "isActive", false));
        db.collection(menus).document("m1").set(map("name", "Food", "index", 1, "isActive", true));
        idle();
        // With Drinks inactive only Food is left, so the tab bar and app.menusIDs shrink to one
        // entry and Food moves to tab 0.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Food", tabs.getTabAt(0).getText());
        assertEquals(1, app.menusIDs.size());
    }

    @Test
    public void venueWithoutMenusHidesTheLoadingView() {
        seedTypes();
        db.collection("olympus").document("v1").set(venue("Luna"));
        OlympusActivity activity = open("v1").get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    /**
     * ViewPager2 holds its pages in an inner RecyclerView, its first child.
     * findViewHolderForAdapterPosition gives null for a page that is not laid out, so position
     * must be a page already shown.
     */
    private static RecyclerView page(ViewPager2 pager, int position) {
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menuRecyclerView);
    }
}
