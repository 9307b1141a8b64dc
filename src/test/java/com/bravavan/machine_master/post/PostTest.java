/*
 * Exercises the forum screens end to end with Robolectric against the test backend: the forum tab
 * and section lists, a post's page in a web view with its script bridge, commenting and replying,
 * publishing with pictures, and the older web-based forum tab. Web pages are not run. page fetches
 * the URL the web view last loaded, and calls scans that HTML for bridge calls, so the tests
 * invoke the bridge methods with the arguments the page itself would pass. Activities started for
 * a result are answered by hand, and waitFor polls until the asynchronous loads settle.
 */
package com.bravavan.machine_master.post;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.LoginActivity;
import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.home.ImageCheckActivity;
import com.bravavan.machine_master.mine.MyCollectActivity;
import com.bravavan.machine_master.mine.MyCommentActivity;
import com.bravavan.machine_master.mine.MyPostActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.PostListResponse;
import com.bravavan.machine_master.view.ProgressWebView;
import com.bravavan.machine_master.view.SelectPostPartDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.bravavan.machine_master.machine.MachineTabTest.tapRow;
import static com.bravavan.machine_master.mine.ProfileTest.jpeg;
import static com.bravavan.machine_master.mine.ProfileTest.picture;
import static com.bravavan.machine_master.mine.ProfileTest.writeOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum: the forum tab, reading and commenting a post, publishing, the old forum tab. */
public class PostTest extends BackendTest {

    /** The page the web view shows, fetched as the web view would. */
    private static String page(ProgressWebView web) throws Exception {
        // It fetches again on every call, so the result reflects server state after comments or
        // reads, not what the view first showed.
        return fetch(shadowOf((WebView) web.getView()).getLastLoadedUrl());
    }

    /** The arguments of each bridge call the page makes to method, as the page's script would pass them. */
    private static List<String[]> calls(String page, String method) {
        List<String[]> l = new ArrayList<>();
        // Turns &#39; back into quotes, then takes each wv.method( up to the first closing
        // parenthesis; inside it every single-quoted argument is captured, with backslash escapes
        // allowed, and &amp; is restored. Example: wv.reComments('1,1,2,李工') yields one call whose
        // single argument is 1,1,2,李工.
        Matcher m = Pattern.compile("wv\\." + method + "\\(([^)]*)\\)").matcher(page.replace("&#39;", "'"));
        while (m.find()) {
            List<String> args = new ArrayList<>();
            Matcher a = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(m.group(1));
            while (a.find()) args.add(a.group(1).replace("&amp;", "&"));
            l.add(args.toArray(new String[0]));
        }
        return l;
    }

    /** The titles a post list shows. */
    private static List<String> titles(ListView list) {
        return rowTexts(list, R.id.tv_adapter_post_content);
    }

    private static CommentActivity comment(Activity from) {
        // Takes the activity the source started for a result, checks that it is CommentActivity
        // and opens it from that intent; no result is fed back here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
        return open(CommentActivity.class, started.intent);
    }

    @Test
    public void readAPostCommentReplyAndShare() throws Exception {
        // While logged out, the comment bridge call is expected to send the user to LoginActivity
        // instead of the comment screen.
        PostDetailsWebActivity loggedOut = open(PostDetailsWebActivity.class, new Intent().putExtra("pid", "1"));
        ProgressWebView web0 = loggedOut.findViewById(R.id.webView);
        assertTrue(page(web0).contains("<h2>25吨汽车吊吊装钢梁经验分享</h2>"));
        loggedOut.comment(calls(page(web0), "comment").get(0)[0]);
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        login();
        PostDetailsWebActivity a = open(PostDetailsWebActivity.class, new Intent().putExtra("pid", "1"));
        ProgressWebView web = a.findViewById(R.id.webView);
        // Once logged in, the page URL carries UID=1 beside the post id.
        assertEquals("https://service.example:6443/mechanic_api/weixin/note/noteDetails.do?NOTE_ID=1&UID=1",
                shadowOf((WebView) web.getView()).getLastLoadedUrl());
        // The object registered under wv is the activity itself, so calling its methods stands in
        // for the page's script.
        PostDetailsWebActivity wv = (PostDetailsWebActivity) shadowOf((WebView) web.getView()).getJavascriptInterface("wv");
        String page = page(web);
        assertTrue(page.contains("评论（2）"));

        wv.comment(calls(page, "comment").get(0)[0]);
        CommentActivity c = comment(a);
        type(c, R.id.et_comment_content, "钢梁绑扎点怎么选？");
        c.findViewById(R.id.btn_comment_submit).performClick();
        waitForToast("评论成功");
        assertTrue(c.isFinishing());
        // The comment screen's result is delivered by hand; on it the activity reloads the web
        // view once, and the page fetched again shows the new comment.
        shadowOf(a).receiveResult(new Intent(a, CommentActivity.class), shadowOf(c).getResultCode(), null);
        assertEquals(1, shadowOf((WebView) web.getView()).getReloadInvocations());
        assertTrue(page(web).contains("<b>张师傅</b>：钢梁绑扎点怎么选？"));

        // a reply to 李工's comment, from its 回复 control
        String[] reply = calls(page(web), "reComments").get(0);
        // The reply argument packs four comma-separated fields ending in the commenter's name,
        // which the comment screen turns into its reply hint.
        assertEquals("1,1,2,李工", reply[0]);
        wv.reComments(reply[0]);
        CommentActivity r = comment(a);
        assertEquals("回复李工：", ((EditText) r.findViewById(R.id.et_comment_content)).getHint().toString());
        type(r, R.id.et_comment_content, "谢谢指点");
        // The toast is cleared here so that the next wait cannot pass on the first comment's
        // identical text.
        ShadowToast.reset(); // the first comment's toast says the same
        r.findViewById(R.id.btn_comment_submit).performClick();
        waitForToast("评论成功");
        assertTrue(page(web).contains("<b>张师傅</b> 回复 <b>李工</b>：谢谢指点"));
        // Four is the page's two original comments plus the comment and the reply just made.
        assertTrue(page(web).contains("评论（4）"));
        wv.reComments("1,1,3,"); // to a commenter with no name
        assertEquals("", comment(a).getIntent().getStringExtra("tname"));

        String[] share = calls(page(web), "share").get(0);
        // share takes the first two arguments of the page's share call; picking the chat option
        // with no client installed only gives a toast.
        wv.share(share[0], share[1]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The page offers exactly one goBack, and calling it finishes the detail activity.
        assertEquals(1, calls(page(web), "goBack").size());
        wv.goBack();
        assertTrue(a.isFinishing());
    }

    private static String started(Activity from, String extra) {
        return shadowOf(from).getNextStartedActivity().getStringExtra(extra);
    }

    @Test
    public void forumTabOpensSectionsPostsAndPictures() {
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_main_post).performClick();
        View v = fragmentView(main, NewPostFragment.class);
        LinearLayout tiles = v.findViewById(R.id.layout_post_classic);
        ListView posts = v.findViewById(R.id.mlv_home_news);
        // The tiles, the titles, the ad image and the hot row all fill in asynchronously, so one
        // wait covers the five tiles, six titles, the visible ad and three hot items together.
        waitFor(() -> tiles.getChildCount() == 5 && titles(posts).size() == 6 && v.findViewById(R.id.iv_post_ad).isShown()
                && ((LinearLayout) v.findViewById(R.id.layout_post_hots)).getChildCount() == 3);
        assertEquals("　全部　", text(tiles.getChildAt(0), R.id.tv_view_classic_title));
        assertEquals("维修交流", text(tiles.getChildAt(2), R.id.tv_view_classic_title));
        assertEquals(List.of("25吨汽车吊吊装钢梁经验分享", "液压系统异响的排查方法", "发动机冒黑烟怎么办", "新人报到，请各位师傅多关照",
                "转让三一25吨汽车吊一台", "双机抬吊的注意事项"), titles(posts));

        // the most read post with a picture leads the hot row
        LinearLayout hot = v.findViewById(R.id.layout_post_hots);
        assertEquals("转让三一25吨汽车吊一台", text(hot.getChildAt(0), R.id.tv_adapter_hot_image_text));
        hot.getChildAt(0).performClick();
        // Tapping the first hot item starts the detail screen with pid 5.
        assertEquals("5", started(main, "pid"));
        tapBannerPage(v.findViewById(R.id.b_post_banner), 0); // the first banner names post 2
        assertEquals("2", started(main, "pid"));
        v.findViewById(R.id.iv_post_ad).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals("https://app.example:6443/mechanic_api/page/ad.html?ID=2", ad.getStringExtra("url"));
        assertEquals("广告详情", ad.getStringExtra("title"));

        tapRow(posts, 1); // the header is no item
        // Positions given to performItemClick count header views, so the fifth title, index 4, is
        // offset by getHeaderViewsCount().
        posts.performItemClick(null, posts.getHeaderViewsCount() + 4, 0);
        assertEquals("5", started(main, "pid"));
        // The row is built straight from the adapter to reach its second picture; the viewer gets
        // index 1 and all three URLs joined by commas.
        View row = posts.getAdapter().getView(posts.getHeaderViewsCount() + 4, null, posts);
        row.findViewById(R.id.iv_adapter_post_pic2).performClick();
        Intent pictures = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageCheckActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(1, pictures.getIntExtra("index", -1));
        assertEquals("/data/upload/img/p5a.png,/data/upload/img/p5b.png,/data/upload/img/p5c.png", pictures.getStringExtra("urls"));

        // a section lists its own posts, and opens them
        tiles.getChildAt(2).performClick();
        // Tile 2 opens that section's list, which holds only its two posts and is titled with the
        // section's name.
        PostListActivity section = next(main, PostListActivity.class);
        ListView list = section.findViewById(R.id.xlv_msg_list);
        waitFor(() -> titles(list).equals(List.of("液压系统异响的排查方法", "发动机冒黑烟怎么办")));
        assertEquals("维修交流", text(section, R.id.tv_view_title));
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertEquals("3", started(section, "pid"));
        // The more-count link opens the unfiltered list, which shows all six posts.
        v.findViewById(R.id.tv_post_more_num).performClick();
        PostListActivity all = next(main, PostListActivity.class);
        waitFor(() -> titles(all.findViewById(R.id.xlv_msg_list)).size() == 6);
    }

    /** Plays the app the activity started for a result: writes its picture and answers OK. */
    private static void answer(Activity a, String action, Intent data) throws Exception {
        // Checks the captured action; when the request asks for EXTRA_OUTPUT, a JPEG is written
        // there first, as a camera would, and only then are RESULT_OK and data delivered.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        if (started.intent.hasExtra(MediaStore.EXTRA_OUTPUT)) writeOutput(started.intent, jpeg());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private static EditText bodyRow(ArticleRepublishActivity a, int i) {
        // Each body row is a child of the republish layout with its own input field, and i picks
        // the row.
        return ((ViewGroup) a.findViewById(R.id.layout_article_republish)).getChildAt(i).findViewById(R.id.et_article_republish_input);
    }

    private static void pickSection(ArticleRepublishActivity a, int i) {
        a.findViewById(R.id.tv_article_republish_part).performClick();
        // The section dialog may appear only after an asynchronous step, so the click waits for
        // it; item i is clicked with position and id both i.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectPostPartDialog);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_data)).performItemClick(null, i, i);
    }

    private static void confirmPublish(ArticleRepublishActivity a) {
        // The title menu asks for confirmation first; btn_tip_pay is the button that confirms.
        a.findViewById(R.id.fl_view_title_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_pay).performClick();
    }

    @Test
    public void publishAPostWithCoverAndPictures() throws Exception {
        login();
        // The permissions are granted up front, so the camera and gallery taps go straight to
        // their intents without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ArticleRepublishActivity a = open(ArticleRepublishActivity.class, new Intent());
        pickSection(a, 1);
        assertEquals("维修交流", text(a, R.id.tv_article_republish_part));
        type(a, R.id.et_article_republish_title, "回转马达漏油");

        // the cover: taken with the camera, cropped, uploaded
        a.findViewById(R.id.iv_article_republish_page).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_myinfo_photo_take).performClick();
        // The cover takes two answers in order: the capture, which writes the JPEG, then the crop;
        // the cover view shows once the upload is done.
        answer(a, MediaStore.ACTION_IMAGE_CAPTURE, null);
        answer(a, "com.android.camera.action.CROP", null);
        waitFor(() -> a.findViewById(R.id.iv_article_republish_page).isShown());

        // body text, then a picture from the gallery (compressed, uploaded), then more text in the row it adds
        bodyRow(a, 0).setText("先查密封圈。\n再查<回油>管");
        // With row 0 focused, the gallery picture is placed after it, and a new text row follows,
        // making two rows.
        bodyRow(a, 0).requestFocus();
        a.findViewById(R.id.iv_article_republish_tuku).performClick();
        answer(a, Intent.ACTION_PICK, new Intent().setData(picture("DCIM/gallery.jpg")));
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.layout_article_republish)).getChildCount() == 2);
        bodyRow(a, 1).setText("最后换马达。");
        confirmPublish(a);
        waitForToast("发布成功");
        assertTrue(a.isFinishing());

        // it leads the forum and my posts, with its cover, and reads as written
        PostListActivity all = open(PostListActivity.class, new Intent().putExtra("id", "").putExtra("title", "全部"));
        ListView list = all.findViewById(R.id.xlv_msg_list);
        waitFor(() -> titles(list).size() == 7);
        assertEquals("回转马达漏油", titles(list).get(0));
        // The first row after the header is the new post; the test expects PICPROP 1 and the
        // section's name on it.
        PostListResponse row = (PostListResponse) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("1", row.PICPROP);
        assertEquals("维修交流", row.MODULENAME);
        MyPostActivity mine = open(MyPostActivity.class, new Intent());
        waitFor(() -> titles(mine.findViewById(R.id.xlv_msg_list)).equals(List.of("回转马达漏油", "25吨汽车吊吊装钢梁经验分享", "转让三一25吨汽车吊一台")));
        String page = page(open(PostDetailsWebActivity.class, new Intent().putExtra("pid", row.NOTE_ID)).findViewById(R.id.webView));
        // The newline has become two paragraphs, < and > arrive escaped, and the uploaded picture
        // follows as an img whose path starts in the upload folder.
        assertTrue(page, page.contains("<p>先查密封圈。</p ><p>再查&lt;回油&gt;管</p><a><div><img src=\"" + "/data/upload/img/up"));
        assertTrue(page, page.contains("<p>最后换马达。</p>"));
    }

    @Test
    public void oldForumTabAndItsMineMenu() throws Exception {
        login();
        MainActivity main = open(MainActivity.class, new Intent());
        PostFragment forum = new PostFragment();
        // shown as MainActivity shows its tabs: added, then shown after being hidden
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_main, forum).hide(forum).commitNow();
        WebView web = (WebView) forum.webView.getView();
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages finish loading
        main.getSupportFragmentManager().beginTransaction().show(forum).commitNow();
        assertEquals("https://service.example:6443/mechanic_api/weixin/note/forum.do?UID=1", shadowOf(web).getLastLoadedUrl());
        String page = page(forum.webView);
        assertTrue(page, page.contains("25吨汽车吊吊装钢梁经验分享"));
        PostFragment wv = (PostFragment) shadowOf(web).getJavascriptInterface("wv");

        // a post's link opens its page in the tab
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        assertTrue(link.find());
        // The title bar and tab bar must be visible before any post is open, so that hiding them
        // later is a real change.
        waitFor(() -> forum.layoutTitle.isShown() && main.radioGroup.isShown());
        shadowOf(web).setCanGoBack(true); // the shadow keeps no history of its own
        // The first href on the forum page is passed to the web view client as a navigation, which
        // loads the post's detail URL inside the tab.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
        assertEquals("https://service.example:6443/mechanic_api/weixin/note/noteDetails.do?NOTE_ID=1&UID=1", shadowOf(web).getLastLoadedUrl());
        // on a post's page the title bar and the tabs give way to it
        waitFor(() -> !forum.layoutTitle.isShown() && !main.radioGroup.isShown());
        // the page's script calls the bridge on a thread of its own; the web view steps back on the main one
        Thread script = new Thread(wv::goBack);
        script.start();
        script.join();
        // No goBack has happened yet when the thread ends, which shows the call was posted to the
        // main looper; idling that looper runs exactly one.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // The tab's comment bridge works as on the detail screen, starting CommentActivity for a
        // result from MainActivity.
        wv.comment(calls(page, "comment").get(0)[0]);
        CommentActivity c = comment(main);
        type(c, R.id.et_comment_content, "好帖");
        c.findViewById(R.id.btn_comment_submit).performClick();
        waitForToast("评论成功");

        View title = forum.getView();
        // The tab's title bar: its menu opens the publisher, and its back control opens
        // PostMineActivity, whose three entries lead to my posts, comments and collections.
        title.findViewById(R.id.fl_view_title_menu).performClick();
        assertEquals(ArticleRepublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        title.findViewById(R.id.tv_view_title_back).performClick();
        PostMineActivity mine = next(main, PostMineActivity.class);
        mine.findViewById(R.id.tv_post_mine_republish).performClick();
        assertEquals(MyPostActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.tv_post_mine_comment).performClick();
        assertEquals(MyCommentActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.tv_post_mine_collect).performClick();
        assertEquals(MyCollectActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentAndPublishRefusals() throws Exception {
        CommentActivity c = open(CommentActivity.class, new Intent().putExtra("pid", "1").putExtra("fid", "0").putExtra("tid", "0"));
        // Content of only spaces is refused at once without a request, so the toast can be read
        // directly.
        type(c, R.id.et_comment_content, "  ");
        c.findViewById(R.id.btn_comment_submit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        // the code refuses a post without section, title or content; the server one without a user
        ArticleRepublishActivity a = open(ArticleRepublishActivity.class, new Intent());
        // Each attempt fills in one more field, so the toasts follow the code's checks in order:
        // section, then title, then content, then the server's login refusal.
        confirmPublish(a);
        waitForToast("请输入模块");
        pickSection(a, 0);
        confirmPublish(a);
        waitForToast("请输入文章标题");
        type(a, R.id.et_article_republish_title, "吊钩保养");
        // Spaces around a newline count as empty content.
        bodyRow(a, 0).setText(" \n ");
        confirmPublish(a);
        waitForToast("请输入文章内容");
        bodyRow(a, 0).setText("每周检查一次");
        confirmPublish(a);
        waitForToast("请先登录");
        assertFalse(a.isFinishing());

        // leaving with input asks first; leaving an empty page does not
        a.findViewById(R.id.tv_view_title_back).performClick();
        // With input present, back asks first: the dialog's back button keeps the screen and its
        // confirm button finishes it, while an untouched page finishes at once.
        assertEquals("退出此页面将不会保存已输入的数据，是否立即退出？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_logout_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_back).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tv_view_title_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_pay).performClick();
        assertTrue(a.isFinishing());
        ArticleRepublishActivity empty = open(ArticleRepublishActivity.class, new Intent());
        empty.findViewById(R.id.tv_view_title_back).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aDeletedPictureLeavesNoContent() throws Exception {
        login();
        ArticleRepublishActivity a = open(ArticleRepublishActivity.class, new Intent());
        pickSection(a, 0);
        type(a, R.id.et_article_republish_title, "现场照片");
        // the camera refused, 图库 asks for storage and its grant opens the gallery; the picture goes to the last
        // body row, as none has had the focus
        a.findViewById(R.id.iv_article_republish_paizhao).performClick();
        // The camera permission result is delivered as denied; the gallery tap then asks for
        // storage, and after the grant in the shadow the granted result leads on to the pick.
        a.onRequestPermissionsResult(ArticleRepublishActivity.CAMERA_PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        a.findViewById(R.id.iv_article_republish_tuku).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(ArticleRepublishActivity.SDCARD_PERMISSION_REQUEST_CODE, new String[]{"w", "r"}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        answer(a, Intent.ACTION_PICK, new Intent().setData(picture("DCIM/gallery.jpg")));
        // The picture row's delete control shows once the upload is done; confirming the alert
        // removes the picture, leaving the body empty, so publishing is refused for missing
        // content.
        View del = ((ViewGroup) a.findViewById(R.id.layout_article_republish)).getChildAt(0).findViewById(R.id.iv_article_republish_del);
        waitFor(del::isShown);
        del.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !del.isShown());
        confirmPublish(a);
        waitForToast("请输入文章内容");
    }

    @Test
    public void aPictureThatCannotBeReadEndsTheWait() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone, which decodes no such bytes
        ArticleRepublishActivity a = open(ArticleRepublishActivity.class, new Intent());
        a.findViewById(R.id.iv_article_republish_paizhao).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // Three bytes are no image, so it cannot be processed; the test expects the failure toast
        // and the progress dialog dismissed, first on the camera path, then for a gallery file.
        writeOutput(camera.intent, new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitForToast("上传图片失败");
        assertFalse(a.pd.isShowing());

        // Cleared so the second wait cannot pass on the first failure's toast.
        ShadowToast.reset();
        a.findViewById(R.id.iv_article_republish_tuku).performClick();
        File notes = new File(Environment.getExternalStorageDirectory(), "DCIM/notes.jpg");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), new byte[]{1, 2, 3});
        answer(a, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(notes)));
        waitForToast("上传图片失败");
        assertFalse(a.pd.isShowing());
    }

    @Test
    public void serviceLinksStayInTheViewOthersOpenOutside() {
        PostDetailsWebActivity a = open(PostDetailsWebActivity.class, new Intent().putExtra("pid", "1"));
        WebView web = (WebView) ((ProgressWebView) a.findViewById(R.id.webView)).getView();
        // The inside link loads in the view and starts nothing; each outside link differs from it
        // in scheme, host or subdomain and opens through ACTION_VIEW, while the view keeps the
        // inside URL.
        String inside = "https://service.example:6443/mechanic_api/video_share/note_sharePage?NOTE_ID=2";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, inside);
        assertEquals(inside, shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        for (String outside : new String[]{"http://service.example/x", "https://api.example:6443/x", "https://m.service.example/x"}) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(outside, i.getDataString());
            assertEquals(inside, shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Publishes a post as ArticleRepublishActivity sends it (section MID, title, one paragraph). */
    private static void publish(Activity context, String mid, String title) {
        Map<String, String> p = new HashMap<>();
        p.put("OP", "1059");
        p.put("TITLE", title);
        // CONTENT is the title wrapped in a single paragraph, and IMG is left empty.
        p.put("CONTENT", "<p>" + title + "</p>");
        p.put("IMG", "");
        p.put("PICPROP", "2");
        p.put("MID", mid);
        // A one-element array lets the anonymous listener set a flag that waitFor can poll; a fail
        // callback throws with the server's message.
        boolean[] done = {false};
        AsynHttpRequest.httpPost(null, context, "https://api.example:6443/mechanic_api/appuser/doAction.do", p, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object o, String msg) {
                        done[0] = true;
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        throw new AssertionError(msg);
                    }
                }, null);
        waitFor(() -> done[0]);
    }

    @Test
    public void sectionListPagesByTenAndRowsCountReads() throws Exception {
        login();
        PostDetailsWebActivity reader = open(PostDetailsWebActivity.class, new Intent().putExtra("pid", "3"));
        // Fetching post 3's page counts one read for it, which its row later shows as 31.
        page(reader.findViewById(R.id.webView));
        // Five new posts in section 4 make eleven in all, so the first page of ten starts with the
        // newest and the eleventh only comes through the footer.
        for (int i = 0; i < 5; i++) publish(reader, "4", "机手生活" + i);

        PostListActivity all = open(PostListActivity.class, new Intent().putExtra("id", "").putExtra("title", "全部"));
        ListView list = all.findViewById(R.id.xlv_msg_list);
        waitFor(() -> titles(list).size() == 10);
        assertEquals("机手生活4", titles(list).get(0));
        TextView more = footer(list);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> titles(list).size() == 11);
        assertEquals("双机抬吊的注意事项", titles(list).get(10));
        // After the last page has loaded, the footer is hidden.
        assertEquals(View.GONE, more.getVisibility());

        // a section's short list offers no more; its rows count the reads and comments of each post
        PostListActivity section = open(PostListActivity.class, new Intent().putExtra("id", "2").putExtra("title", "维修交流"));
        ListView rows = section.findViewById(R.id.xlv_msg_list);
        waitFor(() -> titles(rows).size() == 2);
        assertEquals(View.GONE, footer(rows).getVisibility());
        // Row 1 after the header is post 3, whose read count includes the fetch above and which
        // has no comments.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
        assertEquals("发动机冒黑烟怎么办", text(row, R.id.tv_adapter_post_content));
        assertEquals("31", text(row, R.id.tv_adapter_post_view)); // the page read once
        assertEquals("0", text(row, R.id.tv_adapter_post_comment));
    }
}
