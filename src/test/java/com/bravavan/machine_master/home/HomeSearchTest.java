/*
 * Drives HomeSearchActivity under Robolectric. Each search is saved in preferences as a
 * comma-joined history, shown as label views, and removed only when the clear dialog is confirmed.
 * Each test builds a second activity after searching, which shows that the history is read back
 * from preferences when a new instance is set up. The small helpers read the label texts, a view's
 * visibility, and whether a fragment is both added and not hidden. The tab checks combine that
 * last helper with executePendingTransactions.
 */
package com.bravavan.machine_master.home;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home search (HomeSearchActivity, reached by its Intent): history saved, shown as labels, cleared after the confirm; hot and new tabs. */
public class HomeSearchTest extends BackendTest {

    static List<String> labels(HomeSearchActivity activity) {
        return childTexts(activity.findViewById(R.id.lbl_video_search_label));
    }

    static int visibility(HomeSearchActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * A hidden fragment is still added, so both checks are needed to tell which tab is actually on
     * screen.
     */
    static boolean shown(Fragment fragment) {
        return fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void searchesAreKeptAsLabelsUntilClearedAndTheTabsSwitch() {
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        // With no search made yet, the history block is gone.
        assertEquals(View.GONE, visibility(activity, R.id.layout_video_search_history));
        typeAndSearch(activity, R.id.et_video_search, "汽车吊");
        typeAndSearch(activity, R.id.et_video_search, "挖掘机");
        assertEquals(Arrays.asList("汽车吊", "挖掘机"), labels(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_video_search_history));
        // After a search the result panel replaces the recommendation panel.
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_video_search_result));
        assertEquals(View.GONE, visibility(activity, R.id.layout_video_search_recommend));

        // A fresh instance has no views from the first one, so these labels can only come from the
        // saved history.
        HomeSearchActivity again = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        assertEquals(Arrays.asList("汽车吊", "挖掘机"), labels(again));
        again.findViewById(R.id.tv_video_search_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要清空搜索记录吗？", ((TextView) confirm.findViewById(R.id.tv_logout_title)).getText().toString());
        // Pressing btn_tip_pay in this dialog clears the history, while btn_tip_back in the other
        // test keeps it.
        confirm.findViewById(R.id.btn_tip_pay).performClick();
        assertEquals(View.GONE, visibility(again, R.id.layout_video_search_history));
        assertEquals("", preferences().getVideoHistory());

        // At first only the hot tab's fragment is added; checking the new tab adds its fragment,
        // and switching back only hides it, so the count stays at two.
        List<Fragment> tabs = again.getSupportFragmentManager().getFragments();
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0) instanceof HomeHotFragment && shown(tabs.get(0)));
        ((RadioButton) again.findViewById(R.id.rb_home_search_new)).setChecked(true);
        // Checking a radio button commits a fragment transaction that runs later, and running the
        // pending ones makes getFragments and visibility current before the asserts.
        again.getSupportFragmentManager().executePendingTransactions();
        tabs = again.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(1) instanceof HomeNewFragment && shown(tabs.get(1)));
        assertFalse(shown(tabs.get(0)));
        ((RadioButton) again.findViewById(R.id.rb_home_search_hot)).setChecked(true);
        again.getSupportFragmentManager().executePendingTransactions();
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
        // tabs still holds the list read after the first switch, so these asserts show that the
        // same fragment objects are reused rather than recreated.
        assertTrue(shown(tabs.get(0)));
        assertFalse(shown(tabs.get(1)));
    }

    @Test
    public void blankIsRefusedRepeatsKeepTheirPlaceAndCancelKeepsTheHistory() {
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        // Input made only of spaces counts as blank: a toast appears, nothing is saved and
        // recommendations stay on screen.
        typeAndSearch(activity, R.id.et_video_search, "   ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals("", preferences().getVideoHistory());
        assertEquals(View.GONE, visibility(activity, R.id.layout_video_search_history));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_video_search_recommend));

        typeAndSearch(activity, R.id.et_video_search, "汽车吊");
        typeAndSearch(activity, R.id.et_video_search, "挖掘机");
        // Searching 汽车吊 again neither duplicates it nor moves it to the end, so the stored string
        // keeps the first-search order.
        typeAndSearch(activity, R.id.et_video_search, "汽车吊");
        assertEquals("汽车吊,挖掘机", preferences().getVideoHistory());
        assertEquals(Arrays.asList("汽车吊", "挖掘机"), labels(activity));

        activity.findViewById(R.id.tv_video_search_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_back).performClick();
        // Cancelling leaves both the stored string and the visible history block unchanged.
        assertEquals("汽车吊,挖掘机", preferences().getVideoHistory());
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_video_search_history));

        HomeSearchActivity again = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        // A new instance starts on recommendations even when history exists, and results appear
        // only after a search.
        assertEquals(View.VISIBLE, visibility(again, R.id.layout_video_search_recommend));
        ((ViewGroup) again.findViewById(R.id.lbl_video_search_label)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, visibility(again, R.id.layout_video_search_result));
        assertEquals(View.GONE, visibility(again, R.id.layout_video_search_recommend));
        assertEquals("汽车吊,挖掘机", preferences().getVideoHistory());
    }
}
