/*
 * Launches SplashActivity against the server Drive starts and follows the app into ContentActivity
 * or CommercialActivity. It checks request order, the forced update, the error panel with its
 * countdown and retry, and deep links. setUp records mark, the size of the server's shared request
 * log at that point, so calls sees only the current test's requests. next drains the application's
 * queue of started intents until one of the wanted class appears, and open builds that activity
 * from it. passRetryTime moves the main looper's clock 100 s ahead, so tests can compare request
 * counts before and after any scheduled retry.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixreto.bo_nauf.ui.CommercialActivity;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.SplashActivity;
import com.ixreto.bo_nauf.ui.fragment.ContentFragment;
import com.ixreto.bo_nauf.ui.fragment.PackageInfoFragment;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

/** Launch jobs: start, version check, error panel, deep link. Its static helpers serve LockTest and AdTest. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The index in the server's request log where the current test began; it is set by each setUp
     * and read by calls.
     */
    static int mark;

    @Before
    public void setUp() {
        Drive.host();
        // The server and its log outlive each test, so every later count starts from here.
        mark = Drive.server().requests().size();
    }

    /** Requests of this test whose path holds the call's name. */
    static List<String> calls(String name) {
        List<String> all = Drive.server().requests();
        // An empty name matches every request, because each path contains "/".
        return all.subList(mark, all.size()).stream().filter(r -> r.contains("/" + name)).collect(Collectors.toList());
    }

    static SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The app's started activities (one stack for all its activities, newest on top). */
    static ShadowApplication started() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Waits until the app starts an activity of this type and takes its intent, dropping others started meanwhile. */
    static Intent next(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        Drive.until(() -> {
            // Every intent taken is removed from the queue, so non-matching ones are lost; the
            // loop stops at the first match or when the queue is empty.
            for (Intent i; found[0] == null && (i = started().getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        }, 20000);
        // The result of until is ignored; this assert names the type if it never started within 20
        // s.
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, next(type)).setup();
    }

    static boolean shows(Activity activity, String text) {
        return Drive.texts(activity.getWindow().getDecorView()).contains(text);
    }

    static boolean homeShown(ContentActivity content) {
        ViewGroup list = content.findViewById(R.id.listView1);
        // Home means the current fragment is a ContentFragment and its list has at least one row.
        return content.currentFragment instanceof ContentFragment && list != null && list.getChildCount() > 0;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's clock on past every automatic retry, then lets the network answer. */
    static void passRetryTime() {
        // idleFor advances Robolectric's clock 100 s at once and runs every main-looper task
        // scheduled in that span; settle then lets the network threads answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        Drive.settle(1000);
    }

    @Test
    public void launchChecksLockThenShowsHomeThenAd() {
        List<String> logged = new ArrayList<>(); // what the HTTP client writes to the log
        // Captures what OkHttpClient writes through java.util.logging; the check below expects
        // nothing to have been logged.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        SplashActivity splash = launch(null);
        ContentActivity content = open(ContentActivity.class).get();
        // The splash finishes itself once it hands over to ContentActivity.
        assertTrue(splash.isFinishing());
        List<String> order = calls("");
        // The lock check must be requested before the banner; calls("") supplies the full order of
        // this test's requests.
        assertTrue(order.toString(), order.indexOf(calls("lockTime").get(0)) < order.indexOf(calls("banner").get(0)));
        // The lock request carries android_version and device_model, and ends with the app's
        // version, 1.0.1.
        assertTrue(calls("lockTime").get(0), calls("lockTime").get(0).matches(".*lockTime\\?android_version=.+&device_model=.+&app_ver=1\\.0\\.1"));

        assertTrue(Drive.until(() -> homeShown(content), 15000));
        assertTrue(logged.isEmpty()); // not a debuggable build
        // The home category id is sales, which is why a package that is not on sale is absent.
        assertEquals("sales", ((ContentFragment) content.currentFragment).getContentCategoryId());
        assertTrue(shows(content, "טיסה לרומא") && shows(content, "חופשה באילת"));
        assertFalse(shows(content, "טיסה לברלין")); // not a sale

        // The ad comes after home, and its id and image URL come from the banner answer.
        Intent ad = next(CommercialActivity.class);
        assertEquals("b1", ad.getStringExtra(CommercialActivity.KEY_ID));
        assertEquals(Drive.server().base() + "img/ad_small.png", ad.getStringExtra(CommercialActivity.KEY_IMAGE_URL));
    }

    @Test
    public void forcedNewerVersionAsksToUpdateFromTheStore() {
        // The server reports 1.0.2 as a forced version, newer than the app's 1.0.1.
        Drive.server().setAndroidVersion("1.0.2", true);
        launch(null);
        assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null, 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The update dialog cannot be cancelled by the user.
        assertFalse(shadowOf(dialog).isCancelable());
        Drive.settle(1000);
        // After settling there is no banner call and no next activity, because the forced update
        // halts the launch.
        assertTrue(calls("banner").isEmpty());
        assertNull(started().peekNextStartedActivity());

        dialog.findViewById(R.id.update_btn).performClick();
        Intent store = started().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the store page with an ACTION_VIEW intent.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void serverDownShowsErrorAndTryAgainGoesOn() {
        Drive.server().setDown(true);
        SplashActivity splash = launch(null);
        // errorPanel also checks the 503 code and that the countdown is ticking.
        View panel = errorPanel(splash, R.id.network_error_container);
        assertNull(started().peekNextStartedActivity());

        Drive.server().setDown(false);
        splash.findViewById(R.id.try_again).performClick();
        // Try again hides the panel immediately, before the retry answers.
        assertEquals(View.GONE, panel.getVisibility());
        next(ContentActivity.class);
        int asked = calls("lockTime").size();
        // If the automatic retry were still scheduled, jumping the clock would add more lockTime
        // requests.
        passRetryTime();
        assertEquals(asked, calls("lockTime").size()); // the automatic retry was stopped

        // Closed while it counts down: it tries no more.
        Drive.server().setDown(true);
        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
        errorPanel(closed.get(), R.id.network_error_container);
        // Destroying the splash during its countdown must cancel the scheduled retry.
        closed.pause().stop().destroy();
        asked = calls("lockTime").size();
        passRetryTime();
        assertEquals(asked, calls("lockTime").size());
    }

    @Test
    public void serverDownOnPackageTapThenTryAgainOpensIt() {
        launch(null);
        ActivityController<ContentActivity> controller = open(ContentActivity.class);
        ContentActivity content = controller.get();
        assertTrue(Drive.until(() -> homeShown(content), 15000));
        Drive.server().setDown(true);
        ViewGroup list = content.findViewById(R.id.listView1);
        // Clicks the container of the row that shows this title, opening its package while the
        // server is down.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Drive.texts(list.getChildAt(i)).contains("טיסה לרומא")) {
                list.getChildAt(i).findViewById(R.id.container).performClick();
            }
        }
        View panel = errorPanel(content, R.id.content_network_error_container);

        Drive.server().setDown(false);
        content.findViewById(R.id.try_again).performClick();
        // Waits for the package page's detail text to appear after try again.
        assertTrue(Drive.until(() -> shows(content, "טיסה הלוך ושוב, מזוודה 20 ק״ג"), 15000));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(content.currentFragment instanceof PackageInfoFragment);
        // No extra getPackageData requests may follow the clock jump, because the successful retry
        // ended the automatic one.
        int asked = calls("getPackageData").size();
        passRetryTime();
        assertEquals(asked, calls("getPackageData").size());

        // Home again: a reload on return fails, the next one answers, and no retry follows it.
        content.onBackPressed();
        Drive.server().setDown(true);
        // Pausing and resuming makes ContentActivity reload; this reload fails and shows the
        // panel, and the next one succeeds.
        controller.pause().resume();
        errorPanel(content, R.id.content_network_error_container);
        Drive.server().setDown(false);
        controller.pause().resume();
        assertTrue(Drive.until(() -> panel.getVisibility() == View.GONE && homeShown(content), 15000));
        asked = calls("getPackages").size();
        passRetryTime();
        assertEquals(asked, calls("getPackages").size());
    }

    @Test
    public void deepLinkOpensThatPackage() {
        // The home banner's image comes after the package has opened.
        Picasso.get().invalidate(Drive.server().base() + "img/cat_other.png");
        Drive.server().answerLate("img", 1500);
        ActivityController<ContentActivity> controller;
        ContentActivity content;
        try {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bonauf://package?v=p104")));
            controller = open(ContentActivity.class);
            content = controller.get();
            assertTrue(Drive.until(() -> shows(content, "3 לילות, ארוחות בוקר, העברות"), 15000));
            // The package fragment's id argument equals the link's v value.
            assertPackage(content, "p104");
            Drive.settle(2500);
            // By 2500 ms the delayed image has arrived, yet the banner stays hidden while the
            // deep-linked package is shown.
            assertEquals(View.GONE, content.findViewById(R.id.campaignBanner).getVisibility());
        } finally {
            // The delay is reset in finally because the server is shared with later tests.
            Drive.server().answerLate("img", 0);
        }

        // A second link while the app is open reaches the running screen as a new intent.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bonauf://package?v=p107")));
        Intent second = next(ContentActivity.class);
        // Delivers the second intent to the running ContentActivity as a new intent between pause
        // and resume.
        controller.pause().newIntent(second).resume();
        assertTrue(Drive.until(() -> shows(content, "טיסה, 4 לילות, סיורים"), 15000));
        assertPackage(content, "p107");
        content.onBackPressed(); // the second package took the first one's place
        // A single back press reaches home, which shows p107 replaced p104 instead of stacking on
        // top of it.
        assertTrue(content.currentFragment instanceof ContentFragment);
    }

    /** The error panel shows the server's code and counts down to the next try. */
    private static View errorPanel(Activity activity, int id) {
        View panel = activity.findViewById(id);
        assertTrue(Drive.until(() -> panel.getVisibility() == View.VISIBLE, 15000));
        // While the server is down it answers 503, and the panel shows that code.
        assertEquals("קוד שגיאה: 503", text(activity, R.id.error_code_number));
        String count = text(activity, R.id.trying_again);
        assertTrue(count, count.matches("מנסים שוב בעוד \\d+ שניות"));
        // The countdown text must change within 3 s, which shows it is ticking.
        assertTrue(Drive.until(() -> !text(activity, R.id.trying_again).equals(count), 3000));
        return panel;
    }

    private static void assertPackage(ContentActivity content, String id) {
        assertTrue(content.currentFragment instanceof PackageInfoFragment);
        // The fragment's ARGS_PACKAGE_ID argument must equal the expected id, and its view must
        // already exist.
        assertEquals(id, content.currentFragment.getArguments().getString(PackageInfoFragment.ARGS_PACKAGE_ID));
        assertNotNull(content.currentFragment.getView());
    }
}
