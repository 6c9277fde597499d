// Stand-in for the Algolia v3 client's search query (Algolia's hosts cannot be reached here): the
// parameters the in-memory Index stand-in searches with.
package com.algolia.search.saas;

public class Query extends AbstractQuery {

    String query = "";
    String filters;
    LatLng aroundLatLng;
    Integer aroundRadius;
    int page;
    int hitsPerPage = 20;
    boolean clickAnalytics;

    public Query() {
    }

    public Query(CharSequence query) {
        setQuery(query);
    }

    public Query setQuery(CharSequence query) {
        this.query = query == null ? "" : query.toString();
        return this;
    }

    public Query setFilters(String filters) {
        this.filters = filters;
        return this;
    }

    public Query setAroundLatLng(LatLng location) {
        aroundLatLng = location;
        return this;
    }

    public Query setAroundRadius(Integer radius) {
        aroundRadius = radius;
        return this;
    }

    /**
     * Null throws on unboxing here, as in setHitsPerPage and setClickAnalytics, whereas the
     * Algolia client removes the parameter instead.
     */
    public Query setPage(Integer page) {
        this.page = page;
        return this;
    }

    public Query setHitsPerPage(Integer hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    public Query setClickAnalytics(Boolean enabled) {
        clickAnalytics = enabled;
        return this;
    }
}
