// Stand-in for the Algolia v3 client (Algolia's hosts cannot be reached here): hands out the in-memory
// indices, one Index object per name.
package com.algolia.search.saas;

import java.util.HashMap;
import java.util.Map;

public class Client {

    private final Map<String, Index> indices = new HashMap<>();

    public Client(String applicationID, String apiKey) {
    }

    public Index getIndex(String indexName) {
        return indices.computeIfAbsent(indexName, Index::new);
    }
}
