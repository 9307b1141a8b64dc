package com.bravavan.machine_master;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.home.HomeTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (the Android host here), not a test: runs the backend replacement, launches
 * MainActivity as Android would and prints what the screen shows. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        backend.Server.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackendTest.waitFor(() -> HomeTabTest.homeLoaded(activity)); // replies come on Volley's threads: let them arrive
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof RadioButton && ((RadioButton) v).isChecked()) {
            System.out.println(indent + "[tab checked] " + ((RadioButton) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
