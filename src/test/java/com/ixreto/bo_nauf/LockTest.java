/*
 * Checks the lock on the test server Drive provides, which lockIn sets to start in a given number
 * of seconds and last a given length. A locked launch shows LockerActivity with a ticking
 * countdown, retries a failed lockTime call only while the screen is shown, and goes home once
 * unlocked. Before the lock, ContentActivity's counter bar counts down, takes the ending colour
 * near the end and hands over to the locker.
 */
package com.ixreto.bo_nauf;

import static com.ixreto.bo_nauf.LaunchTest.calls;
import static com.ixreto.bo_nauf.LaunchTest.launch;
import static com.ixreto.bo_nauf.LaunchTest.next;
import static com.ixreto.bo_nauf.LaunchTest.open;
import static com.ixreto.bo_nauf.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.LockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The lock: the locker screen at launch, and the counter bar that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    @Before
    public void setUp() {
        Drive.host();
        // Stores in LaunchTest.mark how many requests the server has logged before this test makes
        // any; the LaunchTest helpers share that field.
        LaunchTest.mark = Drive.server().requests().size();
    }

    @Test
    public void lockedShowsLockerUntilUnlocked() {
        Drive.server().lockIn(0, 90090); // 1 day, 1 hour, 1 minute and 30 seconds
        launch(null);
        ActivityController<LockerActivity> controller = open(LockerActivity.class);
        LockerActivity locker = controller.get();
        assertTrue(Drive.until(() -> text(locker, R.id.title).equals("האפליקציה סגורה בשבת"), 15000));
        assertEquals("נשוב לפעילות במוצאי שבת. שבוע טוב!", text(locker, R.id.text));
        assertEquals(View.VISIBLE, locker.findViewById(R.id.container).getVisibility());
        assertEquals("01 01 01", text(locker, R.id.days) + " " + text(locker, R.id.hours) + " " + text(locker, R.id.minutes));
        // The countdown started at 30 seconds and launching uses some of them, so only a range is
        // checked; staying above 20 also keeps the next check clear of a wrap to 59.
        int seconds = Integer.parseInt(text(locker, R.id.seconds));
        assertTrue("" + seconds, seconds > 20 && seconds <= 30);
        Drive.settle(2100);
        // About two seconds later the seconds field is lower, so the countdown ticks rather than
        // showing a fixed value.
        assertTrue(Integer.parseInt(text(locker, R.id.seconds)) < seconds);

        // Server down on the way back: the error panel goes once the automatic retry answers.
        Drive.server().setDown(true);
        controller.pause().resume();
        View panel = locker.findViewById(R.id.network_error_container);
        assertTrue(Drive.until(() -> panel.getVisibility() == View.VISIBLE, 5000));
        controller.pause(); // left while it waits: nothing is asked until the user is back
        int asked = calls("lockTime").size();
        LaunchTest.passRetryTime();
        assertEquals(asked, calls("lockTime").size());
        controller.resume();
        Drive.server().setDown(false);
        assertTrue(Drive.until(() -> panel.getVisibility() == View.GONE, 10000));
        // After the retry answers, the countdown still reads one day.
        assertEquals("01", text(locker, R.id.days));

        // Unlocked: the next time the user comes back, the locker asks again and goes home.
        Drive.server().setLocked(false);
        controller.pause().resume();
        ContentActivity content = open(ContentActivity.class).get();
        assertTrue(locker.isFinishing());
        assertTrue(Drive.until(() -> LaunchTest.homeShown(content), 15000));
    }

    @Test
    public void counterBarCountsDownToTheLockThenOpensLocker() {
        // The lock starts in 6 seconds and lasts an hour, so the bar reads 00:00 with at most 6
        // seconds left.
        Drive.server().lockIn(6, 3600);
        launch(null);
        ContentActivity content = open(ContentActivity.class).get();
        View bar = content.findViewById(R.id.counter_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("00:00", text(content, R.id.hours) + ":" + text(content, R.id.minutes));
        assertTrue(Integer.parseInt(text(content, R.id.seconds)) <= 6);
        assertEquals(content.getColor(R.color.counter_bar_bg_ending), background(bar));
        // The count is taken before the lock time passes, so the check below shows that opening
        // the locker asked lockTime again.
        int asked = calls("lockTime").size();

        next(LockerActivity.class);
        assertTrue(calls("lockTime").size() > asked);
        assertTrue(content.isFinishing());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void counterBarTurnsToEndingColourOnlyInTheLastMinutes() {
        // 7529 seconds to the lock: 2 hours, 5 minutes and 29 seconds, which is shown as 02:05 in
        // the normal colour.
        Drive.server().lockIn(2 * 3600 + 5 * 60 + 29, 3600);
        launch(null);
        ContentActivity content = open(ContentActivity.class).get();
        assertEquals("02:05", text(content, R.id.hours) + ":" + text(content, R.id.minutes));
        assertEquals(content.getColor(R.color.counter_bar_bg_normal), background(content.findViewById(R.id.counter_bar)));
    }

    /**
     * Reads the colour of the bar's inner container; the cast fails unless that background is a
     * plain ColorDrawable.
     */
    private static int background(View bar) {
        return ((ColorDrawable) bar.findViewById(R.id.container).getBackground()).getColor();
    }
}
