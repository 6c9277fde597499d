/*
 * Realm-persisted ambient of an Olympus, holding its position, name and artwork URL.
 * Olympus.makeFrom fills index from the entry's place in the document array, and it sets missing
 * names and URLs to "".
 */
package com.jallerio.apollo.Models;

import io.realm.RealmObject;
import io.realm.annotations.Index;

public class OlympusAmbient extends RealmObject {

    @Index
    private int index;
    private String name;
    private String artworkURL;

    public OlympusAmbient() {

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtworkURL() {
        return artworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

}
