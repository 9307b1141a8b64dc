package com.bravavan.machine_master;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bravavan.machine_master.activity.LoginActivity;
import com.bravavan.machine_master.net.RequestQueueFactory;
import com.bravavan.machine_master.tools.MyPreferences;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app's screens against the backend replacement (stubs/server), which runs once in
 * the test JVM and goes back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    public static final String PHONE = "13800000001", PASSWORD = "123456";

    @Before
    public void startBackend() throws Exception {
        backend.Server.start();
        backend.Server.reset();
        // FileProvider keeps each authority's roots in a static cache, while every test gets new storage dirs
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Lets the replies a test left in flight arrive within it. The app's one Volley queue outlives the test, and holds
     * back each request to a URL until the reply to the one before it has been delivered on the main looper, which
     * Robolectric clears between tests: a reply lost that way would hold back that URL for every later test.
     */
    @After
    public void finishRequests() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(RequestQueueFactory.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue());
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** Runs the main looper until cond holds: replies arrive on Volley's threads. Fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the latest toast says text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static MyPreferences preferences() {
        return MyPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs in through LoginActivity as a person would, with the seed's main user unless told otherwise. */
    public static void login() {
        login(PHONE, PASSWORD);
    }

    public static void login(String phone, String password) {
        String token = preferences().getTOKEN();
        submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password);
        waitFor(() -> !preferences().getID().isEmpty() && !preferences().getTOKEN().equals(token));
    }

    /** Fills in LoginActivity's form and taps its submit button. */
    public static void submitLogin(Activity loginActivity, String phone, String password) {
        type(loginActivity, R.id.et_login_account, phone);
        type(loginActivity, R.id.et_login_pwd, password);
        loginActivity.findViewById(R.id.btn_login_submit).performClick();
    }

    /** Types text into the field and presses the keyboard's search key, the field having the focus. */
    public static void typeAndSearch(Activity activity, int field, String text) {
        EditText input = activity.findViewById(field);
        input.setText(text);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input); // Robolectric keeps the activity's focus apart
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id in the list's row at position (headers counted), as the adapter makes it. */
    public static String text(AdapterView<?> list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Whether a shown TextView under view says text (a LoadDataLayout states its status in words). */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the retry button (重新加载) shown under view, as a LoadDataLayout shows it after a failure; whether there was one. */
    public static boolean tapRetry(View view) {
        if (view instanceof Button && view.isShown() && "重新加载".equals(((Button) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapRetry(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** The texts of the group's children (TextViews such as a label layout's), in order. */
    public static List<String> childTexts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    /** The text of the TextView with this id in each row of the list between its headers and footers. */
    public static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** The TITLE or NAME of each item the list holds, each followed by "|" (the list's own header and footer hold none). */
    public static String itemTitles(AdapterView<?> list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item == null) continue;
            for (String field : new String[]{"TITLE", "NAME"}) {
                try {
                    titles.append(item.getClass().getField(field).get(item)).append('|');
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        return titles.toString();
    }

    /** The load-more footer of an XListView, shown only while another page may follow. */
    public static TextView footer(AbsListView list) {
        return list.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Pulls the list down past its refresh header and lets go, as a finger would; waits for the refresh to end. A list
     * with a selectable header needs a window made in touch mode, as a touched phone's is (see VideoCategoryTest):
     * outside it the list selects that header and scrolls the refresh header off.
     */
    public static void pullDown(AbsListView list) {
        TextView hint = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_hint_textview);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 50; y <= 400; y += 50) list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
        assertEquals("正在刷新...", hint.getText().toString());
        waitFor(() -> hint.getText().toString().equals("下拉刷新"));
    }

    /** Taps the banner's page at position (the page view the banner's pager makes for it). */
    public static void tapBannerPage(Banner banner, int position) {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pager.getAdapter() != null);
        ((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
    }

    /** A support fragment in a plain FragmentActivity, as a host would add it. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The view of the activity's fragment of this class, once it shows. */
    public static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        View[] view = {null};
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) view[0] = f.getView();
            return view[0] != null && view[0].isShown();
        });
        return view[0];
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the activity the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The activity class an Intent names. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What url answers: to a GET, or to a POST of body when there is one. */
    public static byte[] fetch(String url, String body) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The page url answers to a GET, as text. */
    public static String fetch(String url) throws IOException {
        return new String(fetch(url, null), StandardCharsets.UTF_8);
    }
}
