/*
 * Shows one category of Olympus items in a list that pages in more results as the user scrolls.
 * Each fragment is built for one type ID, queries the search index near the app's latest location,
 * and appends each page of hits to its list. Paging state, query ID and the list itself are kept
 * in app-wide maps keyed by type ID. A fragment made again for the same type is restored from
 * those maps without a new query.
 */
package com.jallerio.apollo.Home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.jallerio.apollo.Adapters.OlympusRecyclerViewAdapter;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Ops.AlgoliaOps;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;
import com.jallerio.apollo.Utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCategoryFragment extends Fragment {
    private static final String ARG_ID = "typeID";
    ApolloApp apolloApp;
    OlympusRecyclerViewAdapter olympusRecyclerViewAdapter;
    RecyclerView olympusRecyclerView;
    private static final String TAG = "HomeCategoryFragment";
    private List<Olympus> olympusList = new ArrayList<>();
    private String typeID;
    /**
     * currentPage is the next page to request and maxPages the page count from the last reply;
     * both start at 0, so onLoadMore does nothing until the first reply has arrived.
     */
    private Integer currentPage = 0, maxPages = 0;
    private EndlessRecyclerViewScrollListener scrollListener;

    public HomeCategoryFragment() {

    }

    /**
     * The type ID travels in the arguments bundle so it is still available when the system
     * recreates the fragment, and onCreate reads it back.
     */
    public static HomeCategoryFragment newInstance(String typeID) {
        HomeCategoryFragment fragment = new HomeCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, typeID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeID = getArguments().getString(ARG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the hosting activity's application to be ApolloApp.
        apolloApp = ((ApolloApp)getActivity().getApplication());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        olympusRecyclerView = view.findViewById(R.id.olympusRecyclerView);
        olympusRecyclerViewAdapter = new OlympusRecyclerViewAdapter(getContext(), olympusList, apolloApp);
        olympusRecyclerView.setHasFixedSize(true);
        olympusRecyclerView.setLayoutManager(linearLayoutManager);
        olympusRecyclerView.setAdapter(olympusRecyclerViewAdapter);
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Stops paging once currentPage reaches maxPages. For example, after page 0 of 3
                // arrives, currentPage is 1 and maxPages is 3, so loading continues.
                if(currentPage >= maxPages){
                    return;
                }
                getData(true);
            }
        };
        olympusRecyclerView.addOnScrollListener(scrollListener);
        // The first load passes false so a cached category is restored instead of queried again.
        getData(false);
    }

    private void getData(Boolean refresh){
        // Scroll-triggered loads pass true and always query, even when the cache holds this type.
        if(!refresh && apolloApp.olympusByType.containsKey(typeID)){
            // Copies the cached entries into this fragment's own list, unless the cache already
            // holds that list (this fragment's view was made again). Later fetches then store
            // that list back into the cache.
            if (olympusList != apolloApp.olympusByType.get(typeID)) olympusList.addAll(apolloApp.olympusByType.get(typeID));
            olympusRecyclerViewAdapter.queryID = apolloApp.queryIDByTpe.get(typeID);
            olympusRecyclerViewAdapter.notifyDataSetChanged();
            // Restoring paging state lets scrolling continue from the page after the last one
            // cached, not from page 0.
            currentPage = apolloApp.currentPageByTpe.get(typeID);
            maxPages = apolloApp.maxPageByTpe.get(typeID);
        }else{
            AlgoliaOps algoliaOps = new AlgoliaOps();
            Client client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
            Index index = client.getIndex("olympus");
            long search_radius = apolloApp.getFirebaseRemoteConfig().getLong("olympus_search_radius");
            // The radius from remote config is in miles; getOlympusBy converts it to metres, as
            // the search screen does.
            index.searchAsync(algoliaOps.getOlympusBy(currentPage,typeID, apolloApp.latestLocation, (int) search_radius), new CompletionHandler() {
                @Override
                public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {
                    try {
                        // A null reply or one without hits leaves the list and paging state as
                        // they were.
                        if(jsonObject != null && jsonObject.has("hits")){
                            JSONArray jsonArray = jsonObject.getJSONArray("hits");
                            if (jsonArray.length() > 0) {
                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject packageJsonObject = jsonArray.getJSONObject(i);
                                    // Hits are appended, so each page adds to the ones already
                                    // shown.
                                    olympusList.add(new Olympus().createFromAlgoliaObject(packageJsonObject,apolloApp));
                                }
                            }
                            olympusRecyclerViewAdapter.queryID = jsonObject.getString("queryID");
                            olympusRecyclerViewAdapter.notifyDataSetChanged();
                            // The reply's page number plus one becomes the next page; for example
                            // a reply for page 2 of 3 sets currentPage to 3, and the next
                            // onLoadMore returns without loading.
                            currentPage = jsonObject.getInt("page");
                            maxPages = jsonObject.getInt("nbPages");
                            currentPage++;
                            // The list itself is stored, not a copy, so later appends by this
                            // fragment are also seen through the cache.
                            apolloApp.olympusByType.put(typeID, olympusList);
                            apolloApp.queryIDByTpe.put(typeID,jsonObject.getString("queryID"));
                            apolloApp.currentPageByTpe.put(typeID,currentPage);
                            apolloApp.maxPageByTpe.put(typeID,jsonObject.getInt("nbPages"));
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            });
        }
    }

}
