package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.view.ZoomImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer (ImageCheckActivity) swipes through the pictures it is given, starting at `index`. */
public class ImageCheckTest extends BackendTest {

    /** A finger drags the pager by this part of its width in 0.1 s (negative: to the left, to the next picture). */
    static void swipe(ViewPager pager, float part) {
        pager.beginFakeDrag();
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.fakeDragBy(pager.getWidth() * part / 10);
        }
        pager.endFakeDrag();
        // no frames are drawn here: let the settling animation's time pass and run its frames by hand
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
    }

    @Test
    public void startsAtIndexAndSwipesWithinThePictures() {
        Intent intent = new Intent().putExtra("index", 1)
                .putExtra("urls", "/data/upload/img/u10w1.png,/data/upload/img/u10w2.png,/data/upload/img/u13w1.png");
        ImageCheckActivity activity = Robolectric.buildActivity(ImageCheckActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_image_check_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> pager.getWidth() > 0 && pager.getChildCount() == 3);
        assertTrue(pager.getChildAt(0) instanceof ZoomImageView);

        swipe(pager, -0.6f);
        assertEquals(2, pager.getCurrentItem());
        swipe(pager, -0.6f);
        assertEquals(2, pager.getCurrentItem());
        swipe(pager, 0.6f);
        swipe(pager, 0.6f);
        assertEquals(0, pager.getCurrentItem());
    }
}
