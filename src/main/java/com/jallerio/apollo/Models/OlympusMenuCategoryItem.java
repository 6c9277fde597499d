/*
 * Realm model of one dish: a name, description text, a price, an active flag and an artwork URL.
 * It is the payload that OlympusMenuItem carries for a dish row.
 */
package com.jallerio.apollo.Models;

import io.realm.RealmObject;

/**
 * A dish of a menu category. Missing fields are stored as "".
 */
public class OlympusMenuCategoryItem extends RealmObject {

    private String name;

    private String info;

    /**
     * Kept as text, and nothing here parses it as a number.
     */
    private String price;

    private Boolean active;

    private String artworkURL;

    public OlympusMenuCategoryItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getArtworkURL() {
        return artworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }
}
