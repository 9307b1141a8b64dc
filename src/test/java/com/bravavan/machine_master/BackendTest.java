package com.bravavan.machine_master;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.bravavan.machine_master.activity.LoginActivity;
import com.bravavan.machine_master.net.RequestQueueFactory;
import com.bravavan.machine_master.tools.MyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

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
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_login_account, phone);
        type(activity, R.id.et_login_pwd, password);
        activity.findViewById(R.id.btn_login_submit).performClick();
        waitFor(() -> !preferences().getID().isEmpty() && !preferences().getTOKEN().equals(token));
    }
}
