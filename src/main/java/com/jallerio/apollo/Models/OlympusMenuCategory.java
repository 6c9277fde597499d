/*
 * Realm model of one named group inside an OlympusMenu, holding its dishes as a RealmList of
 * OlympusMenuCategoryItem.
 */
package com.jallerio.apollo.Models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A category of a menu with its active dishes.
 */
public class OlympusMenuCategory extends RealmObject {

    private String name;

    /**
     * Realm keeps this list in its stored order.
     */
    private RealmList<OlympusMenuCategoryItem> items;

    public OlympusMenuCategory() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<OlympusMenuCategoryItem> getItems() {
        return items;
    }

    public void setItems(RealmList<OlympusMenuCategoryItem> items) {
        this.items = items;
    }
}
