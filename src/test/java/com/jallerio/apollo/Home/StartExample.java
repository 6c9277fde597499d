/*
 * Starts Home over three indexed venues and two types, with the device placed among them in MX. It
 * then walks the window's view tree and prints each visible tab label and each non-empty text.
 */
package com.jallerio.apollo.Home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.algolia.search.saas.Index;
import com.algolia.search.saas.Client;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The start example (README): the app starts under Robolectric as Android starts it, over
 * stand-ins holding a few venues near the device, and prints what its first screen shows.
 * Run it with: mvn -q test-compile surefire:test -Dtest=StartExample
 */
public class StartExample extends HomeTestCase {

    @Test
    public void start() throws Exception {
        Index index = new Client("app", "key").getIndex("olympus");
        // org.json's lenient parser accepts the single quotes and unquoted keys used in these
        // literals.
        index.addObjectAsync(new JSONObject("{objectID:'ex1',name:'Blue Note Bar',type:'example_mortal',_geoloc:{lat:19.433,lng:-99.134}}"), null);
        index.addObjectAsync(new JSONObject("{objectID:'ex2',name:'Casa Taco',type:'example_restaurant',_geoloc:{lat:19.44,lng:-99.13}}"), null);
        index.addObjectAsync(new JSONObject("{objectID:'ex3',name:'Jazz Cellar',type:'example_mortal',_geoloc:{lat:19.45,lng:-99.14}}"), null);
        // Types come after the venues because types() restarts the app, which then starts over
        // data that is already complete.
        types("example_mortal", "olympus_type_mortal", "example_restaurant", "olympus_type_restaurant");

        HomeActivity home = home(at(19.432, -99.133), "MX");
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // TabLayout is checked before ViewGroup because it is one. Its tabs print as labels
        // instead of the walk descending into its children.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("tab: " + tabs.getTabAt(i).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A TextView with empty text prints nothing, because it is not a ViewGroup either.
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
