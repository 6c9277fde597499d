// Stand-in for the Algolia v3 client's index (Algolia's hosts cannot be reached here): records are held
// in memory per index name for the whole process and searched by text, "attr:value AND ..." filters,
// geo radius around a point and pages; answers arrive on the main thread like the real client's.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Index {

    private static final Map<String, Map<String, JSONObject>> RECORDS = new HashMap<>();

    private final String name;

    Index(String name) {
        this.name = name;
    }

    public void addObjectAsync(JSONObject object, CompletionHandler handler) {
        try {
            // A record without objectID throws here, whereas the Algolia service assigns an ID to
            // an added object that lacks one.
            String objectID = object.getString("objectID");
            records().put(objectID, new JSONObject(object.toString()));
            answer(handler, new JSONObject().put("objectID", objectID));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void searchAsync(Query query, CompletionHandler handler) {
        try {
            answer(handler, search(query));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, JSONObject> records() {
        return RECORDS.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    private JSONObject search(Query query) throws JSONException {
        String text = query.query.toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        Map<JSONObject, Double> distance = new HashMap<>();
        for (JSONObject record : records().values()) {
            // Text matches when any top-level string field contains the query, ignoring case,
            // unlike the Algolia engine, which matches words and prefixes in its searchable
            // attributes with typo tolerance.
            if (!matchesText(record, text) || !matchesFilters(record, query.filters)) {
                continue;
            }
            if (query.aroundLatLng != null) {
                JSONObject geo = record.optJSONObject("_geoloc");
                if (geo == null) {
                    continue;
                }
                double metres = haversine(query.aroundLatLng, geo.getDouble("lat"), geo.getDouble("lng"));
                if (query.aroundRadius != null && metres > query.aroundRadius) {
                    continue;
                }
                distance.put(record, metres);
            }
            hits.add(record);
        }
        if (query.aroundLatLng != null) {
            hits.sort(Comparator.comparing(distance::get));
        }
        JSONArray page = new JSONArray();
        for (int i = query.page * query.hitsPerPage; i < Math.min(hits.size(), (query.page + 1) * query.hitsPerPage); i++) {
            page.put(new JSONObject(hits.get(i).toString()));
        }
        JSONObject content = new JSONObject()
                .put("hits", page)
                .put("nbHits", hits.size())
                .put("page", query.page)
                .put("nbPages", (hits.size() + query.hitsPerPage - 1) / query.hitsPerPage)
                .put("hitsPerPage", query.hitsPerPage)
                .put("query", query.query);
        if (query.clickAnalytics) {
            content.put("queryID", UUID.randomUUID().toString().replace("-", ""));
        }
        return content;
    }

    private static double haversine(AbstractQuery.LatLng from, double lat, double lng) {
        double dLat = Math.toRadians(lat - from.lat);
        double dLng = Math.toRadians(lng - from.lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from.lat)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static boolean matchesText(JSONObject record, String text) {
        if (text.isEmpty()) {
            return true;
        }
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            Object value = record.opt(keys.next());
            if (value instanceof String && ((String) value).toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesFilters(JSONObject record, String filters) {
        if (filters == null || filters.trim().isEmpty()) {
            return true;
        }
        // Only "attr:value" terms joined by AND are read, not the OR, NOT and numeric filters
        // Algolia accepts.
        for (String filter : filters.split(" AND ")) {
            String[] pair = filter.trim().split(":", 2);
            Object value = record.opt(pair[0]);
            if (value == null || !String.valueOf(value).equals(pair[1].replace("\"", ""))) {
                return false;
            }
        }
        return true;
    }

    private static void answer(CompletionHandler handler, JSONObject content) {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> handler.requestCompleted(content, null));
        }
    }
}
