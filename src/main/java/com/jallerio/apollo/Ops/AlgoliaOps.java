package com.jallerio.apollo.Ops;

import android.content.Context;
import android.location.Location;

import com.algolia.instantsearch.insights.Insights;
import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.Query;
import com.jallerio.apollo.Utils.Constants;

/**
 * Builds the home lists' search queries and reports the venues opened from them.
 */
public class AlgoliaOps {

    private static final int HITS_PER_PAGE = 20;

    /**
     * One page of the venues of one type near the location. The radius is in miles, as the search
     * screen reads the same remote-config value, and Algolia takes metres.
     */
    public Query getOlympusBy(int page, String typeID, Location location, int radius) {
        Query query = new Query();
        query.setFilters("type:" + typeID);
        if (location != null) {
            query.setAroundLatLng(new AbstractQuery.LatLng(location.getLatitude(), location.getLongitude()));
        }
        query.setAroundRadius(radius * 1609);
        query.setPage(page);
        query.setHitsPerPage(HITS_PER_PAGE);
        query.setClickAnalytics(true);
        return query;
    }

    /**
     * Sends the click on a search hit; positions are counted from 1.
     */
    public void sendAction(Context context, ApolloApp app, String queryID, String objectID, int position) {
        Insights.register(context, Constants.ALGOLIA_APP_ID, Constants.ALGOLIA_SEARCH_API_KEY, Constants.ALGOLIA_OLYMPUS_INDEX)
                .clickedAfterSearch(Constants.AlgoliaInsights_Events_OpenedOnHomeView, queryID, objectID, position + 1);
    }
}
