/*
 * Lets the user search Olympus items by text near their latest location and shows up to twenty
 * matches. Each edit restarts a two-second wait on the main looper, and the search runs when it
 * ends. Pressing the keyboard's search action runs it at once and drops the pending wait. Each
 * search clears the list, shows a loading animation, and fills the list or a "not found" message
 * from the reply. The back button closes the screen.
 */
package com.jallerio.apollo.Home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.jallerio.apollo.Adapters.OlympusRecyclerViewAdapter;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = "HomeSearchActivity";
    ApolloApp apolloApp;
    OlympusRecyclerViewAdapter olympusRecyclerViewAdapter;
    RecyclerView olympusRecyclerView;
    LottieAnimationView loading_view;
    ImageButton backButton;
    TextView titleTextView, notFoundTextView;
    EditText searchEditText;
    private List<Olympus> olympusList = new ArrayList<>();
    Handler searchTimer;
    Runnable searchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        apolloApp = (ApolloApp) getApplication();
        titleTextView = findViewById(R.id.titleView);
        titleTextView.setText(apolloApp.getFirebaseRemoteConfig().getString("search"));
        searchEditText = findViewById(R.id.editTextSearch);
        searchEditText.addTextChangedListener(this);
        searchEditText.requestFocus();
        searchEditText.setOnEditorActionListener(this);
        // Keeps the soft keyboard open on entry so the user can type straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        //Search
        searchTimer = new Handler(Looper.getMainLooper());
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                executeSearch();
            }
        };
        //Recycler View
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        olympusRecyclerView = findViewById(R.id.olympusRecyclerView);
        olympusRecyclerViewAdapter = new OlympusRecyclerViewAdapter(this, olympusList, apolloApp);
        olympusRecyclerView.setHasFixedSize(true);
        olympusRecyclerView.setLayoutManager(linearLayoutManager);
        olympusRecyclerView.setAdapter(olympusRecyclerViewAdapter);
        loading_view = findViewById(R.id.loading_view);
        notFoundTextView = findViewById(R.id.notFoundTextView);
        notFoundTextView.setVisibility(View.GONE);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Acts only on changes to the search field's own text.
        if (editable == searchEditText.getEditableText()) {
            searchTimer.removeCallbacks(searchRunnable);
            // Removing the pending search before posting restarts the wait on every edit: typing
            // four letters quickly runs one search, two seconds after the last letter.
            searchTimer.postDelayed(searchRunnable, 2000);
        }
    }

    private void executeSearch() {
        // Used as a format pattern with the typed query as its one argument when nothing is found.
        String notFoundText = apolloApp.getFirebaseRemoteConfig().getString("we_didnt_find_a_match_for_android");
        notFoundTextView.setVisibility(View.GONE);
        loading_view.setVisibility(View.VISIBLE);
        Query query = new Query(searchEditText.getText());
        query.setClickAnalytics(true);
        query.setHitsPerPage(20);
        // Without a known location the query has no centre, but the radius is still set.
        if (apolloApp.latestLocation != null) {
            query.setAroundLatLng(new AbstractQuery.LatLng(apolloApp.latestLocation.getLatitude(), apolloApp.latestLocation.getLongitude()));
        }
        // The cast applies to the config value before multiplying by 1609 metres per mile; a
        // radius of 5 becomes 8045 metres.
        query.setAroundRadius((int) apolloApp.getFirebaseRemoteConfig().getLong("olympus_search_radius") * 1609);
        // Clearing before the request removes old results while the new search is loading.
        olympusList.clear();
        olympusRecyclerViewAdapter.notifyDataSetChanged();
        Client client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        Index index = client.getIndex("olympus");

        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {
                try {
                    //Hide Loading View
                    loading_view.setVisibility(View.GONE);
                    // A null reply, as on a failed request, is shown the same way as a reply with
                    // no matches.
                    if (jsonObject == null || !jsonObject.has("hits")) {
                        //Show Not Found Text
                        notFoundTextView.setText(String.format(notFoundText, searchEditText.getText()));
                        notFoundTextView.setVisibility(View.VISIBLE);
                        // Returning here skips closeKeyboard, so the keyboard stays up in this
                        // case.
                        return;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("hits");
                        // Each reply replaces the list, so the replies of two queries in flight
                        // are not mixed.
                        olympusList.clear();
                        //Add to olympus list
                        if (jsonArray.length() > 0) {
                            notFoundTextView.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject packageJsonObject = jsonArray.getJSONObject(i);
                                olympusList.add(new Olympus().createFromAlgoliaObject(packageJsonObject, apolloApp));
                            }
                        } else {
                            notFoundTextView.setText(String.format(notFoundText, searchEditText.getText()));
                            notFoundTextView.setVisibility(View.VISIBLE);
                        }

                        olympusRecyclerViewAdapter.queryID = jsonObject.getString("queryID");
                        olympusRecyclerViewAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // Hiding the keyboard after a reply leaves the results in view.
                closeKeyboard();
            }
        });
    }

    private void closeKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Haptic feedback plays for every click, before the view is checked.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action is handled; returning false for any other action leaves it to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Dropping the pending delayed search keeps the same text from being searched a second
            // time.
            searchTimer.removeCallbacks(searchRunnable);
            executeSearch();
            return true;
        }
        return false;
    }
}
