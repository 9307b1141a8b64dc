/*
 * Opens MainActivity, waits until HomeFragment has filled its post list, video and used-machine
 * strips and ad, then taps each entry. Each tap is checked through the Intent that Robolectric's
 * shadow records as started. The data comes from the test backend, so the counts, ids and names in
 * the asserts match what it serves. Where the target is a web page, the test also fetches the URL
 * to confirm the server answers with that page. The recruit entry is checked both logged out and
 * after login.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.LoginActivity;
import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.post.PostDetailsWebActivity;
import com.bravavan.machine_master.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.machine_master.machine.MachineTabTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (HomeFragment inside MainActivity). */
public class HomeTabTest extends BackendTest {
    /**
     * openHome sets this field and every helper below reads it, so each test must call openHome
     * first.
     */
    private MainActivity main;

    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> homeLoaded(main));
    }

    /** Whether the home tab shows its posts, its video and second-hand strips and its ad. */
    public static boolean homeLoaded(MainActivity main) {
        return ((ListView) main.findViewById(R.id.mlv_home_news)).getAdapter().getCount() > 3
                && ((ViewGroup) main.findViewById(R.id.layout_home_videos)).getChildCount() > 0
                && ((ViewGroup) main.findViewById(R.id.layout_home_machines)).getChildCount() > 0
                && main.findViewById(R.id.layout_home_ad).getVisibility() == View.VISIBLE;
    }

    private ViewGroup group(int id) {
        return main.findViewById(id);
    }

    private Intent next() {
        // Each call takes one Intent from the started-activity queue, so a later call never sees
        // an earlier tap's Intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        return next();
    }

    /** Taps the banner's page at position (the page view the banner's pager makes for it). */
    private Intent tapBanner(int position) {
        tapBannerPage(main.findViewById(R.id.b_home_banner), position);
        return next();
    }

    @Test
    public void homeTabShowsItsBlocksAndOpensEach() throws Exception {
        openHome();
        // the first banner is news 1
        Intent i = tapBanner(0);
        assertEquals(NewsDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));
        assertEquals(NewsActivity.class.getName(), click(R.id.tv_home_news).getComponent().getClassName());
        assertEquals(VideoMainActivity.class.getName(), click(R.id.tv_home_video).getComponent().getClassName());
        assertEquals(ErMachineListActivity.class.getName(), click(R.id.tv_home_machine).getComponent().getClassName());
        assertEquals("http://insurance.example/mec_insurance/index.html", click(R.id.tv_home_bx).getStringExtra("url"));
        // The customer-service entry passes index 1; the default of 0 makes a missing extra fail
        // the assert.
        assertEquals(1, click(R.id.tv_home_kf).getIntExtra("index", 0));
        // No Intent is expected here, because without WeChat installed the tap only shows a toast.
        main.findViewById(R.id.tv_home_tb).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(MsgActivity.class.getName(), click(R.id.tv_view_title_menu).getComponent().getClassName());
        // On the home tab the title bar's back slot opens search.
        assertEquals(SearchActivity.class.getName(), click(R.id.tv_view_title_back).getComponent().getClassName());

        // the video strip holds the home videos, newest first; the second-hand strip the newest used machines
        ViewGroup videos = group(R.id.layout_home_videos), machines = group(R.id.layout_home_machines);
        // The strip holds four videos, with video 1 first.
        assertEquals(4, videos.getChildCount());
        assertEquals("汽车吊支腿规范操作", text(videos.getChildAt(0), R.id.tv_adapter_home_image_text));
        videos.getChildAt(0).performClick();
        assertEquals("1", next().getStringExtra("videoId"));
        assertEquals(5, machines.getChildCount());
        machines.getChildAt(0).performClick();
        i = next();
        assertEquals(ErMachineDetailsActivity.class.getName(), i.getComponent().getClassName());
        // The first card of the used-machine strip is machine 14, and its real name is passed as
        // the name extra.
        assertEquals("14", i.getStringExtra("mid"));
        assertEquals("2021年三一随车吊", i.getStringExtra("name"));

        // the ad opens its page in WebActivity, and the server serves that page
        i = click(R.id.iv_home_ad);
        assertEquals("广告详情", i.getStringExtra("title"));
        assertTrue(fetch(i.getStringExtra("url")).contains("起重机年检优惠"));

        // recommended posts: 4 marked for home after the list's own header and ours
        XListView posts = main.findViewById(R.id.mlv_home_news);
        assertEquals(4, posts.getAdapter().getCount() - 3);
        tapRow(posts, 1); // our header is no item
        // Position 2 is the first post, after the list's header at 0 and ours at 1, so it opens
        // post 1.
        posts.performItemClick(null, 2, 0);
        i = next();
        assertEquals(PostDetailsWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("pid"));
        // post 2 has two pictures: its second opens the viewer at index 1
        posts.getAdapter().getView(3, null, posts).findViewById(R.id.iv_adapter_post_pic2).performClick();
        i = next();
        assertEquals(ImageCheckActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("index", 0));
        assertEquals("/data/upload/img/p2a.png,/data/upload/img/p2b.png", i.getStringExtra("urls"));

        // pull to refresh reloads and then folds the refresh header away
        pullDown(posts);
    }

    @Test
    public void bannerOpensTheScreenOfItsType() {
        openHome();
        // Banner pages 1 to 3 open a video, a post and a used machine; unlike the strip, the
        // used-machine page passes a fixed screen title as name.
        Intent i = tapBanner(1);
        assertEquals(VideoDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("videoId"));
        i = tapBanner(2);
        assertEquals(PostDetailsWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("pid"));
        i = tapBanner(3);
        assertEquals(ErMachineDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("10", i.getStringExtra("mid"));
        assertEquals("二手机械详情", i.getStringExtra("name"));
    }

    @Test
    public void recruitAsksForLoginFirstThenOpensTheUsersPage() throws Exception {
        openHome();
        // While logged out, the recruit entry starts LoginActivity instead of the page.
        assertEquals(LoginActivity.class.getName(), click(R.id.tv_home_zp).getComponent().getClassName());
        login();
        Intent i = click(R.id.tv_home_zp);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        // The page URL carries the logged-in user's id from preferences, which is why login comes
        // before the second tap.
        assertEquals("https://app.example:6443/mechanic_api/recruit/selectRole?uid=" + preferences().getID(), i.getStringExtra("url"));
        assertTrue(fetch(i.getStringExtra("url")).contains("您好，"));
    }
}
