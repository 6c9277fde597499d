/*
 * Checks that tapping the first row of a category page opens OlympusActivity, makes that venue the
 * app's current one, and logs a FirebaseAnalytics event and an Insights click. On the mall-type
 * page the tapped venue also becomes olympusParent, while on the first page olympusParent stays
 * null.
 */
package com.jallerio.apollo.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class HomeOpenVenueTest extends HomeTestCase {

    /**
     * Pages are found through their fragment tags, "f0" and "f1" here. The first row must already
     * be laid out, or findViewHolderForAdapterPosition returns null.
     */
    private static void tapFirstRow(HomeActivity home, String tag) {
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.olympusRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void tappingARowOpensTheVenueAndReportsIt() throws Exception {
        types("h4a", "olympus_type_mortal", "h4b", "olympus_type_mall");
        // Both venues sit at the device's position, so each page lists a row.
        venue("h4v", "h4a", 30, 40);
        venue("h4mall", "h4b", 30, 40);
        HomeActivity home = home(at(30, 40), "MX");

        tapFirstRow(home, "f0");
        assertEquals("V h4v", app.olympus.getName());
        assertNull(app.olympusParent);
        assertEquals(OlympusActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("OlympusOpened OlympusID=h4v,OlympusName=V h4v,OlympusType=olympus_type_mortal",
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        // The query ID is read from app.queryIDByTpe for the tapped venue's type.
        assertEquals("clickedAfterSearch olympus_opened_on_home_view olympus " + app.queryIDByTpe.get("h4a") + " h4v 1",
                ShadowLog.getLogsForTag("Insights").get(0).msg);

        ((ViewPager2) home.findViewById(R.id.view_categories_pager)).setCurrentItem(1, false);
        // The page is switched without animation and then settled, so the second page's fragment
        // view exists before it is tapped.
        settle();
        tapFirstRow(home, "f1");
        assertEquals("h4mall", app.olympus.getId());
        // A venue on the mall page becomes both the current venue and its parent.
        assertEquals("h4mall", app.olympusParent.getId());
    }
}
