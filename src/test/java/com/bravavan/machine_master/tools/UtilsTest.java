/*
 * Robolectric tests of two Utils helpers. The first is getSign, the request signature, which the
 * md5 helper recomputes on its own as the MD5 of the parameters sorted by name, joined as
 * name=value with "&" and ended with "&key=" plus Const.PRIVATE_KEY. The second is onLoad, which
 * after each page request decides whether an XListView's load-more footer still answers clicks.
 */
package com.bravavan.machine_master.tools;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The runner supplies the application context that XListView and ArrayAdapter are built with.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static String md5(String text) throws Exception {
        // UTF-8 bytes, so Chinese values are hashed the way the expected string spells them.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 reads the digest as unsigned, and %032x keeps leading zero digits, giving 32
        // lower-case hex characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signIsMd5OfSortedPairsAndPrivateKey() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1052");
        params.put("PAGE", "1");
        params.put("KEYWORD", "挖掘机");
        // An empty value is still signed, appearing as "ADDRESS=" at the head of the string.
        params.put("ADDRESS", "");

        // The names sort as ADDRESS, KEYWORD, OP, PAGE, and key=PRIVATE_KEY is appended after the
        // sorted pairs.
        assertEquals(md5("ADDRESS=&KEYWORD=挖掘机&OP=1052&PAGE=1&key=" + Const.PRIVATE_KEY), Utils.getSign(params));
    }

    @Test
    public void signIgnoresOrderAndAnEarlierSign() throws Exception {
        // LinkedHashMaps keep insertion order, so a and b really are iterated differently.
        Map<String, String> a = new LinkedHashMap<>();
        a.put("OP", "1004");
        a.put("UID", "7");
        Map<String, String> b = new LinkedHashMap<>();
        b.put("UID", "7");
        b.put("OP", "1004");
        // A SIGN left from an earlier request must not enter the new signature.
        b.put("SIGN", "stale");

        assertEquals(Utils.getSign(a), Utils.getSign(b));
        // Changing any value changes the sign.
        b.put("UID", "8");
        assertNotEquals(Utils.getSign(a), Utils.getSign(b));
    }

    /**
     * Clicks the load-more footer (the list's last row); returns how many times onLoadMore ran.
     */
    private static int clickFooter(XListView listView, int[] loadMoreCalls) {
        ListAdapter adapter = listView.getAdapter();
        // Once a footer is added, ListView wraps the adapter so that the last position returns the
        // footer view itself, so the click reaches the real footer.
        View footer = adapter.getView(adapter.getCount() - 1, null, listView);
        footer.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        return loadMoreCalls[0];
    }

    @Test
    public void onLoadKeepsLoadMoreOnlyAfterAFullPage() {
        XListView listView = new XListView(RuntimeEnvironment.getApplication());
        listView.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<String>()));
        // A one-element array, so the anonymous listener can count calls through a final local.
        final int[] loadMoreCalls = {0};
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreCalls[0]++;
            }
        });
        // With load-more off, a click on the footer calls nothing.
        listView.setPullLoadEnable(false);
        assertEquals(0, clickFooter(listView, loadMoreCalls));

        // A full page: load-more on, and a click asks for the next page.
        Utils.onLoad(true, Utils.PAGE_SIZE, listView);
        assertEquals(1, clickFooter(listView, loadMoreCalls));
        // While that page loads, another click does nothing.
        assertEquals(1, clickFooter(listView, loadMoreCalls));

        // Another full page ends the loading and keeps load-more on.
        Utils.onLoad(true, Utils.PAGE_SIZE, listView);
        assertEquals(2, clickFooter(listView, loadMoreCalls));

        // A short page is the last one.
        Utils.onLoad(true, Utils.PAGE_SIZE - 1, listView);
        assertEquals(2, clickFooter(listView, loadMoreCalls));

        // A failed request turns load-more off too.
        Utils.onLoad(true, Utils.PAGE_SIZE, listView);
        Utils.onLoad(false, 0, listView);
        assertEquals(2, clickFooter(listView, loadMoreCalls));
    }
}
