package com.ixreto.bo_nauf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.LockerActivity;
import com.ixreto.bo_nauf.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, not a test (surefire's default run leaves it out): launches the app from its
 * launcher activity against the stand-in server, follows it to its first screen (home list or
 * locker), prints each screen's visible texts and saves a PNG of each under target/screens/.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Drive.host();
        Drive.server().useLockSchedule();
        System.out.println("Stand-in server: " + Drive.server().base());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int step = 0;
        while (screen != null) {
            Activity current = screen;
            Drive.until(() -> current instanceof ContentActivity
                    ? current.findViewById(R.id.listView1) != null
                            && ((ViewGroup) current.findViewById(R.id.listView1)).getChildCount() > 0
                    : current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null, 15000);
            Drive.settle(1500);
            show(current, step++);
            if (current instanceof LockerActivity || current instanceof ContentActivity) {
                break;
            }
            screen = Drive.follow(current);
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        File png = Drive.screenshot(activity,
                new File("target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        System.out.println(Drive.texts(activity.getWindow().getDecorView()));
    }
}
