/*
 * Drives a failed server call through the error screen: with the server down, the side menu's push
 * toggle opens NetworkErrorActivity for a result. The tests check the shown error code, that Try
 * again finishes the screen and, once its result reaches the menu, repeats the call, and that Back
 * cancels with the loader id.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixreto.bo_nauf.ui.MenuActivity;
import com.ixreto.bo_nauf.ui.NetworkErrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    /**
     * Counts logged requests to the push toggle path; comparing the count before and after a step
     * shows how many calls that step made.
     */
    private static long pushCalls() {
        return Drive.server().requests().stream().filter(r -> r.contains("/push/TogglePushNotifications")).count();
    }

    /** The push toggle while the server is down: the error screen the menu opened, built. */
    private static NetworkErrorActivity failedToggle(MenuActivity m) {
        Drive.server().setDown(true);
        SideMenuTest.openSettings(m).performClick();
        // The menu starts the error screen for a result, so the test waits for such an intent
        // before following it.
        assertTrue(Drive.until(() -> shadowOf(m).peekNextStartedActivityForResult() != null, 10000));
        return Drive.follow(m);
    }

    @Test
    public void failedCallOpensErrorScreenAndRetryRunsItAgain() {
        MenuActivity m = SideMenuTest.menu();
        NetworkErrorActivity error = failedToggle(m);
        assertEquals("קוד שגיאה: 503",
                ((TextView) error.findViewById(R.id.error_code_number)).getText().toString());

        Drive.server().setDown(false);
        long before = pushCalls();
        error.findViewById(R.id.try_again).performClick();
        assertTrue(error.isFinishing());
        // Robolectric delivers no result by itself, so the error screen's result is handed to the
        // menu here, as Android would.
        shadowOf(m).receiveResult(error.getIntent(), shadowOf(error).getResultCode(), shadowOf(error).getResultIntent());
        assertTrue(Drive.until(() -> SideMenuTest.answered(m, false), 10000));
        // Exactly one new push request, so the retry ran the toggle once.
        assertEquals(before + 1, pushCalls());
    }

    // Back on the error screen cancels with the loader id; without a loader id it closes at once.
    @Test
    public void errorScreenBackCancelsAndNeedsALoaderId() {
        NetworkErrorActivity error = failedToggle(SideMenuTest.menu());
        error.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(error).getResultCode());
        // -1 is only the default for a missing extra, so this fails unless the result carries the
        // loader id.
        assertEquals(MenuActivity.RESULT_CODE_LOGIN, shadowOf(error).getResultIntent().getIntExtra(NetworkErrorActivity.KEY_LOADER_ID, -1));

        assertTrue(Robolectric.buildActivity(NetworkErrorActivity.class, new Intent()).setup().get().isFinishing());
    }
}
