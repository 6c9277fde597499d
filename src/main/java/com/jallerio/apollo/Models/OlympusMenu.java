/*
 * Realm model of one venue menu: a name, an index that OlympusMenuComparator sorts on, an active
 * flag and an ordered list of categories, each holding its dishes. Realm persists the fields, and
 * they are read and written through the getters and setters.
 */
package com.jallerio.apollo.Models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One menu of a venue (olympus/{id}/menus), shown as a tab in the order of its index.
 */
public class OlympusMenu extends RealmObject {

    private String id;

    private String name;

    /**
     * Sort key for OlympusMenuComparator, where lower values come first.
     */
    private int index;

    private Boolean active;

    private RealmList<OlympusMenuCategory> categories;

    public OlympusMenu() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public RealmList<OlympusMenuCategory> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<OlympusMenuCategory> categories) {
        this.categories = categories;
    }
}
