/*
 * Drives HomeSearchActivity. Typing runs a search only after the text stays unchanged for a while,
 * and the IME search action runs it at once. Matching venues fill the adapter, an empty result
 * shows a not-found message, and the back button finishes the activity.
 */
package com.jallerio.apollo.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class HomeSearchTest extends HomeTestCase {

    @Test
    public void searchRunsAfterTypingStopsOrAtOnceAndShowsWhatItFinds() throws Exception {
        types("h5t", "olympus_type_restaurant");
        venue("h5taco", "h5t", 50, 60);
        venue("h5tapas", "h5t", 50, 60.01);
        venue("h5sushi", "h5t", 50, 60);
        // The location is set before the activity starts, and all three venues lie at or next to
        // it.
        app.latestLocation = at(50, 60);
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.editTextSearch);
        TextView notFound = search.findViewById(R.id.notFoundTextView);

        field.setText("V h5ta");
        // Two edits 1.9 s apart: the second edit restarts the wait, so at 3.8 s there is still no
        // result. After 0.2 s more, 2.1 s have passed since the last edit and "V h5tac" matches
        // one venue. This places the delay between 1.9 and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        field.setText("V h5tac");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, search.olympusRecyclerViewAdapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, search.olympusRecyclerViewAdapter.getItemCount());

        field.setText("V h5");
        // The search action runs at once. "V h5" matches all three venues.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(3, search.olympusRecyclerViewAdapter.getItemCount());
        String queryID = search.olympusRecyclerViewAdapter.queryID;
        // Waiting 3 seconds leaves queryID unchanged, so no typing-triggered search runs again
        // after the immediate one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(queryID, search.olympusRecyclerViewAdapter.queryID);
        assertEquals(View.GONE, notFound.getVisibility());

        // Text that matches no venue empties the list and shows the message containing the typed
        // text.
        field.setText("pizza");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(0, search.olympusRecyclerViewAdapter.getItemCount());
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals("No match found for pizza", notFound.getText().toString());

        search.findViewById(R.id.backButton).performClick();
        assertTrue(search.isFinishing());
    }
}
