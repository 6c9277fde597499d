/*
 * Row model for a flat menu list that mixes category headings and dishes. isTitle tells which
 * member the row uses: a heading uses sectionText and a dish uses itemData.
 */
package com.jallerio.apollo.VO;

import com.jallerio.apollo.Models.OlympusMenuCategoryItem;

/**
 * One row of a menu list: a category title (sectionText) or a dish (itemData).
 */
public class OlympusMenuItem {

    private String sectionText;

    /**
     * Defaults to false, so a row counts as a dish unless setIsTitle(true) is called.
     */
    private boolean isTitle;

    private OlympusMenuCategoryItem itemData;

    public String getSectionText() {
        return sectionText;
    }

    public void setSectionText(String sectionText) {
        this.sectionText = sectionText;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public OlympusMenuCategoryItem getItemData() {
        return itemData;
    }

    public void setItemData(OlympusMenuCategoryItem itemData) {
        this.itemData = itemData;
    }
}
