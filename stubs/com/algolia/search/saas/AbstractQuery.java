// Stand-in for the Algolia v3 client's query base (Algolia's hosts cannot be reached here).
package com.algolia.search.saas;

public abstract class AbstractQuery {

    public static class LatLng {
        public final double lat;
        public final double lng;

        public LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
