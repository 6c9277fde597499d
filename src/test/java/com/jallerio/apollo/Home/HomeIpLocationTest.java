/*
 * Checks that Home falls back to an IP lookup when the device gives no location. The JVM proxy
 * properties route plain HTTP requests through a local MockWebServer, so each test can assert the
 * lookup's request line and script its answer. Setup starts the server, sets the proxy, stores one
 * venue type and restarts the app. Teardown undoes all of this. The helpers answer() and shows()
 * poll the main thread until the app records a zipcode or the location box appears. The tests then
 * check the place fields, the saved zipcode, the tab count and the box visibility.
 */
package com.jallerio.apollo.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.jallerio.apollo.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class HomeIpLocationTest extends HomeTestCase {

    /**
     * Fixed success body for the lookup. The tests read back its lon of -99.13 and its zip 06000
     * from the app's fields.
     */
    private static final String ANSWER = "{\"lat\":19.43,\"lon\":-99.13,\"countryCode\":\"MX\",\"country\":\"Mexico\","
            + "\"region\":\"CMX\",\"city\":\"Mexico City\",\"zip\":\"06000\"}";
    /**
     * One server per test instance. Its port becomes the proxy port in proxy().
     */
    private final MockWebServer ipApi = new MockWebServer();

    @Before
    public void proxy() throws Exception {
        ipApi.start();
        // With a proxy set, requests go out with an absolute URL in the request line, which is why
        // answer() compares against a full URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ipApi.getPort()));
        // This comes after the proxy settings because types() calls app.onCreate(), so the restart
        // already runs with the proxy in place.
        types("h2m", "olympus_type_mortal");
    }

    @After
    public void noProxy() throws Exception {
        // The properties are cleared before shutdown so nothing else in the same JVM keeps sending
        // requests to a server that is gone.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ipApi.shutdown();
    }

    /** Waits for the IP lookup's answer, which OkHttp posts back to the main thread. */
    private void answer() throws Exception {
        // The body is queued before the request is taken because the server hands out queued
        // responses in order. takeRequest waits up to 5 seconds and returns null on timeout, which
        // then fails at getRequestLine().
        ipApi.enqueue(new MockResponse().setBody(ANSWER));
        assertEquals("GET http://ip-api.com/json HTTP/1.1", ipApi.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
        // Resetting zipcode to null makes the loop wait for this answer rather than an earlier
        // one. The loop runs 500 rounds of 10 ms sleep plus idle(), about 5 seconds, and stops
        // early once zipcode is set.
        app.zipcode = null;
        for (int i = 0; i < 500 && app.zipcode == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Waits for the location box that a failed IP lookup shows. */
    private static void shows(View box) throws Exception {
        // Same 5-second poll as answer(). The assert below fails if the box never became visible.
        for (int i = 0; i < 500 && box.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    private HomeActivity homeWithoutDeviceLocation() {
        LocationManager platform = app.getSystemService(LocationManager.class);
        // Both providers are turned off, and home(null, "US") leaves no last-known fix, so no
        // device location can arrive.
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return home(null, "US");
    }

    @Test
    public void failedDeviceLocationFallsBackToTheIpLookup() throws Exception {
        HomeActivity home = homeWithoutDeviceLocation();
        answer();

        // The longitude comes from ANSWER, not from the US address that home() prepared for the
        // geocoder, which shows the IP result won.
        assertEquals(-99.13, app.latestLocation.getLongitude(), 1e-9);
        assertEquals(Arrays.asList("MX", "Mexico", "CMX", "Mexico City", "06000"),
                Arrays.asList(app.countryCode, app.countryName, app.regionCode, app.cityName, app.zipcode));
        assertEquals("06000", app.getSharedPreferences("UserPreferences", 0).getString("zipcode", ""));
        // One tab, because setup stored a single type.
        assertEquals(1, ((TabLayout) home.findViewById(R.id.categories_tabs)).getTabCount());
    }

    @Test
    public void nullLocationAsksTheIpAndALaterAnswerKeepsTheTabs() throws Exception {
        // The activity starts without location permissions being granted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A null fix counts as a failure and sends the IP request that answer() then serves.
        home.onLocationChanged(null);
        answer();
        ViewPager2 pager = home.findViewById(R.id.view_categories_pager);
        Object adapter = pager.getAdapter();
        assertEquals(1, ((TabLayout) home.findViewById(R.id.categories_tabs)).getTabCount());

        // A second failure leads to a second lookup. assertSame shows the pager kept its adapter,
        // so the tabs were not rebuilt.
        home.onLocationFailed(2);
        answer();
        assertSame(adapter, pager.getAdapter());
        assertEquals(1, ((TabLayout) home.findViewById(R.id.categories_tabs)).getTabCount());
    }

    @Test
    public void failedIpLookupShowsTheLocationBoxWhoseButtonAsksAgain() throws Exception {
        HomeActivity home = homeWithoutDeviceLocation();
        View box = home.findViewById(R.id.locationAccessBox);
        View again = home.findViewById(R.id.locationAuthInvalidButton);
        // A body with status "fail" is treated as a failed lookup, so the box is expected to
        // appear.
        ipApi.enqueue(new MockResponse().setBody("{\"status\":\"fail\",\"message\":\"reserved range\"}"));
        shows(box);

        // The connection drops mid-body, so the request reaches the server but reading the answer
        // fails and the box must come back.
        ipApi.enqueue(new MockResponse().setBody(ANSWER).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        again.performClick();
        // The click hides the box at once, before any answer arrives.
        assertEquals(View.GONE, box.getVisibility());
        shows(box);

        // With the proxy moved to port 1 the request cannot reach ipApi. This covers a connection
        // failure rather than a bad answer.
        System.setProperty("http.proxyPort", "1");
        again.performClick();
        shows(box);

        // With the real port restored, the next click reaches the server and the lookup succeeds.
        System.setProperty("http.proxyPort", String.valueOf(ipApi.getPort()));
        again.performClick();
        answer();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(1, ((TabLayout) home.findViewById(R.id.categories_tabs)).getTabCount());
    }
}
