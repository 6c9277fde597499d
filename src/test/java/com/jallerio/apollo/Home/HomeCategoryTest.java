/*
 * Robolectric tests of the home screen's first tab, which has fragment tag f0. They check that its
 * venue list pages in twenties and that the app keeps the results across screens. They also check
 * that a rebuilt tab view lists each venue once, and that distance shows in feet or miles for US
 * and metres or kilometres for MX. The types, venue, home, at and settle helpers come from
 * HomeTestCase.
 */
package com.jallerio.apollo.Home;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeCategoryTest extends HomeTestCase {

    private static RecyclerView list(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.olympusRecyclerView);
    }

    /**
     * Scrolls first so the RecyclerView binds a holder for that position, since
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        settle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabListsNearbyVenuesOfItsTypeInPagesAndKeepsThem() throws Exception {
        types("h3a", "olympus_type_restaurant", "h3b", "olympus_type_mortal");
        // Places 25 venues 0.001 degrees of latitude apart, which fills one page of 20 and leaves
        // 5 for a second page.
        for (int i = 0; i < 25; i++) {
            venue("h3v" + i, "h3a", 10 + i * 0.001, 20);
        }
        // h3other belongs to the other type and h3far lies a whole degree of latitude away, so
        // neither should appear in this tab's 25.
        venue("h3other", "h3b", 10, 20);
        venue("h3far", "h3a", 11, 20);
        HomeActivity home = home(at(10, 20), "MX");
        RecyclerView list = list(home);

        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("V h3v0", row(list, 0, R.id.titleView));
        assertEquals("Restaurants", row(list, 0, R.id.categoryLabel));
        assertEquals(Color.parseColor("#E53935"), ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.categoryLabel)).getCurrentTextColor());
        assertEquals(20, app.olympusByType.get("h3a").size());
        // 25 hits at 20 per page give 2 pages.
        assertEquals(Integer.valueOf(2), app.maxPageByTpe.get("h3a"));

        // Binding the last row of the first page makes the tab load page 2.
        row(list, 19, R.id.titleView);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("V h3v24", row(list, 24, R.id.titleView));
        assertEquals(Integer.valueOf(2), app.currentPageByTpe.get("h3a"));

        // A new screen's tab shows the kept list and asks Algolia nothing.
        venue("h3new", "h3a", 10, 20);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        assertEquals(25, list(again).getAdapter().getItemCount());
    }

    @Test
    public void aTabWhoseViewIsMadeAgainListsItsVenuesOnce() throws Exception {
        types("h3f", "olympus_type_restaurant");
        venue("h3f1", "h3f", 10, 20);
        HomeActivity home = home(at(10, 20), "MX");
        FragmentManager fragments = home.getSupportFragmentManager();
        Fragment tab = fragments.findFragmentByTag("f0");
        // Detaching and reattaching rebuilds the fragment's view without recreating the fragment,
        // so the list must not be filled twice.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        settle();
        assertEquals(1, list(home).getAdapter().getItemCount());
    }

    @Test
    public void distanceIsInMilesOrFeetForImperialCountriesElseKmOrMetres() throws Exception {
        types("h3d", "olympus_type_restaurant");
        // 0.0027 degrees of latitude is about 298.6 m, and 298.6 × 3.2808 ≈ 979.7, shown as 980
        // ft.
        venue("h3near", "h3d", 10.0027, 20);
        venue("h3away", "h3d", 10.05, 20);
        RecyclerView list = list(home(at(10, 20), "US"));
        assertEquals("980 ft", row(list, 0, R.id.distanceView));
        assertEquals("3.0 mi", row(list, 1, R.id.distanceView));

        // Changing countryCode and rebinding checks that units are chosen at bind time, not when
        // the list was first filled.
        app.countryCode = "MX";
        list.getAdapter().notifyDataSetChanged();
        assertEquals("298.6 mts", row(list, 0, R.id.distanceView));
        assertEquals("6.0 kms", row(list, 1, R.id.distanceView));
    }
}
