package ru.taldatia.creditmaster2;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host: starts the launcher activity under Robolectric as Android would and prints what
 * its screen holds. Not part of the test run; README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        Screen.startFirebase();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("---- " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(Screen.texts(activity.getWindow().getDecorView()));
    }
}
