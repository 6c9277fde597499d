// Stand-in for Algolia Insights (Algolia's hosts cannot be reached here): click events are recorded
// with Log.i under the tag "Insights", one line per event.
package com.algolia.instantsearch.insights;

import android.content.Context;
import android.util.Log;

public class Insights {

    private final String indexName;

    private Insights(String indexName) {
        this.indexName = indexName;
    }

    public static Insights register(Context context, String appId, String apiKey, String indexName) {
        return new Insights(indexName);
    }

    public void clickedAfterSearch(String eventName, String queryId, String objectID, int position) {
        Log.i("Insights", "clickedAfterSearch " + eventName + " " + indexName + " " + queryId + " " + objectID + " " + position);
    }
}
