/*
 * Orders SortModel items by their sort letter, putting "@" before everything, "#" after
 * everything, and the rest in String.compareTo order.
 */
package com.bravavan.machine_master.tools;

import java.util.Comparator;

/**
 * 类    名:    PinyinComparator
 * 功    能:     用于对List<SortModel>进行排序
 */

public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Equal letters are checked first, so "@" against "@" gives 0. "@" against "#" gives -1,
        // and "#" against "@" gives 1.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
