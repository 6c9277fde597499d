/*
 * Comparator that puts OlympusMenu objects in ascending tab order by their index.
 */
package com.jallerio.apollo.VO;

import com.jallerio.apollo.Models.OlympusMenu;

import java.util.Comparator;

/**
 * Orders menus by their index, lowest first.
 */
public class OlympusMenuComparator implements Comparator<OlympusMenu> {

    @Override
    public int compare(OlympusMenu first, OlympusMenu second) {
        // Integer.compare avoids the overflow that subtracting two indexes could cause, for
        // example with Integer.MIN_VALUE.
        return Integer.compare(first.getIndex(), second.getIndex());
    }
}
