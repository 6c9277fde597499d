// Stand-in for the Algolia v3 client's callback (Algolia's hosts cannot be reached here).
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
