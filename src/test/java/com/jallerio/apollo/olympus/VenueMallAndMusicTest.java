/*
 * Covers a mall venue and the music tab. The mall test seeds a mall, two child venues pointing at
 * it, and another venue of the same company under a different mall ID. It checks the mall tab's
 * list, that the list survives a rebuild of its view, and that opening and closing a child
 * restores the mall as the current venue. It also checks the company screen's list. The music test
 * loads the storefront web view, follows its progress bar, and checks which links stay in the web
 * view and which go to another app.
 */
package com.jallerio.apollo.olympus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallerio.apollo.Olympus.Mall.OlympusMallActivity;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

public class VenueMallAndMusicTest extends VenueTestCase {

    @Test
    public void mallListsItsVenuesAndARowOpensOne() throws Exception {
        seedTypes();
        // The mall's type is a reference to olympusTypes/t2 and its modules list Menu, yet the
        // screen hides the menu tab and shows the mall tab.
        db.collection("olympus").document("m1").set(venue("Plaza", "type", db.collection("olympusTypes").document("t2"),
                "company", "co1", "modules", list("Menu")));
        db.collection("olympus").document("c1").set(venue("Bistro", "mallID", "m1", "mallChild", true, "company", "co1", "modules", list("Music")));
        db.collection("olympus").document("c2").set(venue("Cafe", "mallID", "m1", "mallChild", true));
        // Depot shares the company but names another mall ID, so it is not one of this mall's
        // rows.
        db.collection("olympus").document("x1").set(venue("Depot", "mallID", "m9", "company", "co1"));

        OlympusActivity mall = open("m1").get();
        BottomNavigationView nav = mall.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.navigation_menu).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.navigation_mall).isVisible());
        nav.setSelectedItemId(R.id.navigation_mall);
        idle();
        RecyclerView rows = mall.findViewById(R.id.olympusRecyclerView);
        // Only c1 and c2 name m1 as their mall, so the tab shows two rows, Bistro then Cafe.
        assertEquals(2, rows.getChildCount());
        assertEquals("Bistro", ((TextView) rows.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
        assertEquals("Cafe", ((TextView) rows.getChildAt(1).findViewById(R.id.titleView)).getText().toString());
        // The tab's view is built again on the same instance.
        FragmentManager pages = mall.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        Fragment mallTab = pages.getPrimaryNavigationFragment();
        // Detaching and then attaching the same fragment destroys and recreates its view; the
        // adapter must still hold both rows afterwards.
        pages.beginTransaction().detach(mallTab).commitNow();
        pages.beginTransaction().attach(mallTab).commitNow();
        idle();
        rows = mall.findViewById(R.id.olympusRecyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());

        rows.getChildAt(0).performClick();
        // The row's click starts a venue screen; built from that intent, it shows the child venue,
        // whose Music module adds the music tab.
        ActivityController<OlympusActivity> child = Robolectric.buildActivity(OlympusActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        assertEquals("Bistro", ((TextView) child.get().findViewById(R.id.olympusName)).getText().toString());
        Menu tabs = ((BottomNavigationView) child.get().findViewById(R.id.nav_view)).getMenu();
        assertTrue(tabs.findItem(R.id.navigation_music).isVisible());
        assertFalse(tabs.findItem(R.id.navigation_reservation).isVisible());
        // Closing the child makes the mall the app's current venue again, and the mall's info and
        // mall tabs show its data once more.
        child.pause().stop().destroy();
        assertEquals("m1", app.olympus.getId());
        nav.setSelectedItemId(R.id.navigation_info);
        idle();
        assertEquals("12:00 - 22:00", ((TextView) mall.findViewById(R.id.hoursText)).getText().toString());
        assertEquals("Plaza", ((TextView) mall.findViewById(R.id.olympusName)).getText().toString());
        nav.setSelectedItemId(R.id.navigation_mall);
        idle();
        assertEquals(2, ((RecyclerView) mall.findViewById(R.id.olympusRecyclerView)).getChildCount());

        // The company screen lists two rows with Depot second; clicking it opens the venue screen
        // and makes Depot the current venue.
        OlympusMallActivity company = Robolectric.buildActivity(OlympusMallActivity.class).setup().get();
        idle();
        RecyclerView others = company.findViewById(R.id.olympusRecyclerView);
        assertEquals("Plaza", ((TextView) company.findViewById(R.id.titleView)).getText().toString());
        assertEquals(2, others.getChildCount());
        assertEquals("Depot", ((TextView) others.getChildAt(1).findViewById(R.id.titleView)).getText().toString());
        others.getChildAt(1).performClick();
        assertEquals(OlympusActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("x1", app.olympus.getId());
    }

    /** Records whether web content debugging was turned on. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Null until the setter runs, so asserting false shows the screen really called it, with
         * false.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void musicTabLoadsStorefrontAndSendsSubFrameLinksOutside() throws Exception {
        seedTypes();
        db.collection("olympus").document("v1").set(venue("Luna", "modules", list("Music")));
        OlympusActivity activity = open("v1").get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_music);
        idle();
        WebView web = activity.findViewById(R.id.webview);
        // The storefront link carries the venue ID and musicMode=true, and web content debugging
        // is turned off.
        assertEquals("https://venues.apollo.example/storefront/v1?musicMode=true", shadowOf(web).getLastLoadedUrl());
        assertEquals(false, DebuggingShadow.debugging);

        WebViewClient client = shadowOf(web).getWebViewClient();
        View progress = activity.findViewById(R.id.progressBar);
        // After the page finishes, the progress bar is still visible after two seconds of real
        // waiting; the loop then checks every 100 ms, at most 40 times or four more seconds, for
        // it to hide.
        client.onPageStarted(web, "u", null);
        client.onPageFinished(web, "u");
        Thread.sleep(2000);
        idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        for (int i = 0; i < 40 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.GONE, progress.getVisibility());

        // A main-frame link on the storefront's host stays in the web view, returning false and
        // starting nothing, while a sub-frame link elsewhere returns true and opens in another app
        // through a view intent.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://venues.apollo.example/x", true)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://shop.example/", false)));
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example/", outside.getDataString());
        // A link that no installed app handles is not opened.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric throws when no app resolves an intent; the call
        // still returns true, so the client keeps that failure from escaping.
        assertTrue(client.shouldOverrideUrlLoading(web, request("unknown-scheme:x", false)));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Builds the request as a dynamic proxy: getUrl gives the parsed URL and every other
        // method gives mainFrame, so the client may call only getUrl and methods that return a
        // boolean, such as isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }
}
