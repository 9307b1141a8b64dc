/*
 * Plain JUnit tests of the brand index, with no Robolectric runner. model() builds SortModel
 * entries with BrandMachineActivity's letter rule. One test pins CharacterParser's pinyin output;
 * the other sorts a mixed list with PinyinComparator to check the letter order and where "#"
 * entries go.
 */
package com.bravavan.machine_master.tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The brand index: pinyin from CharacterParser, section letters as BrandMachineActivity makes
 * them, order from PinyinComparator.
 */
public class BrandIndexTest {

    /**
     * BrandMachineActivity's rule: the first pinyin character upper-cased, "#" outside A-Z.
     */
    private static SortModel model(String name) {
        SortModel sortModel = new SortModel();
        sortModel.setName(name);
        // For example, "徐工" gives "xugong" and so "X", while "3M" gives "3", which the next line
        // turns into "#".
        String sortString = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
        sortModel.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
        return sortModel;
    }

    @Test
    public void pinyinIsLowerCaseWithoutTonesAndKeepsOtherCharacters() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("xugong", parser.getSelling("徐工"));
        assertEquals("liugong", parser.getSelling("柳工"));
        // Only the prefix is pinned for this name.
        assertTrue(parser.getSelling("三一重工").startsWith("sanyi"));
        // Latin letters and digits pass through unchanged, upper case included.
        assertEquals("JCB", parser.getSelling("JCB"));
        assertEquals("3M", parser.getSelling("3M"));
    }

    @Test
    public void brandsSortByFirstPinyinLetterWithHashLast() {
        List<SortModel> list = new ArrayList<>();
        // Given out of order, with two names that fall under "#".
        for (String name : new String[]{"徐工", "3M", "三一重工", "卡特彼勒", "柳工", "JCB", "斗山", "7天"}) {
            list.add(model(name));
        }
        // Collections.sort is stable, so entries the comparator ranks equal keep the order in
        // which they were added.
        Collections.sort(list, new PinyinComparator());

        List<String> letters = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (SortModel sortModel : list) {
            letters.add(sortModel.getSortLetters());
            names.add(sortModel.getName());
        }
        // The letters run A to Z, and "#" comes after every letter.
        assertEquals(Arrays.asList("D", "J", "K", "L", "S", "X", "#", "#"), letters);
        // two names under one letter keep their order
        assertEquals(Arrays.asList("斗山", "JCB", "卡特彼勒", "柳工", "三一重工", "徐工", "3M", "7天"), names);
    }
}
