/*
 * Drives ContentActivity under Robolectric with push-service broadcasts that carry a custom silent
 * payload, then checks which server calls follow by counting the request lines the test server
 * records. The packages test walks three states: the first load still running, the list shown, and
 * a package page open, where a dialog must be confirmed before the reload runs. The lock test
 * shows that only one of two lock links leads to a lock check and to LockerActivity. The last test
 * builds FlyingCarpetPushNotificationMessage objects straight from bundles and checks their
 * content, validity, message type and action.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixreto.bo_nauf.network.gcm.message.FlyingCarpetPushNotificationMessage;
import com.ixreto.bo_nauf.network.gcm.message.FlyingCarpetPushNotificationMessage.MessageType;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.LockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ixreto.bo_nauf.network.gcm.message.FlyingCarpetPushNotificationMessage.eActionLink.LOCK;
import static com.ixreto.bo_nauf.network.gcm.message.FlyingCarpetPushNotificationMessage.eActionLink.PACKAGES;

/** Silent pushes reaching ContentActivity, and how a push message is read. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        Drive.host();
    }

    /**
     * Builds the two extras a push message is read from; the message test shows type "0" read as a
     * plain text payload and "1" as a custom one.
     */
    private static Bundle extras(String type, String payload) {
        Bundle b = new Bundle();
        b.putString("PayloadType", type);
        b.putString("Payload", payload);
        return b;
    }

    /**
     * Custom JSON with the fixed message "m"; in the message test linkType 4 gives SILENT_PUSH and
     * 3 gives OPEN_URL, while the link text picks the action.
     */
    private static Bundle custom(String link, int linkType) {
        return extras("1", "{\"Message\":\"m\",\"Link\":\"" + link + "\",\"LinkType\":" + linkType + "}");
    }

    /** A silent push as the push service delivers it, then the looper runs the broadcasts. */
    private static void push(String link) {
        // This is the action the push receiver is sent; setPackage keeps the broadcast inside this
        // app.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtras(custom(link, 4));
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so idling it lets the receiver run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long calls(String request) {
        // Matches by prefix, so "GET /api/getPackages?resolution" counts only that query form.
        return Drive.server().requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void packagesPushReloadsListsAskingFirstOnPackage() {
        // While the first load runs, before any list is shown: the list still comes.
        Drive.server().answerLate("getPackages", 1000);
        ActivityController<ContentActivity> first = Robolectric.buildActivity(ContentActivity.class).setup();
        push("getPackages");
        assertTrue(Drive.until(() -> LaunchTest.homeShown(first.get()), 10000));
        // Resets the delay so later loads in this test answer at once.
        Drive.server().answerLate("getPackages", 0);
        first.pause();

        ContentActivity a = HomeTest.open().get();
        // Baseline count: later checks add one per reload, so they don't depend on how many loads
        // opening the home screen took.
        long loads = calls("GET /api/getPackages?resolution");
        // Late enough that the cleared list is seen before the reload answers.
        Drive.server().answerLate("getPackages", 500);
        push("getPackages");
        // Right after the push the row is gone, because the list is cleared before the delayed
        // reload answers.
        assertNull(HomeTest.row(a, "טיסה לרומא"));
        assertTrue(Drive.until(() -> HomeTest.row(a, "טיסה לרומא") != null, 5000));
        Drive.server().answerLate("getPackages", 0);
        assertEquals(loads + 1, calls("GET /api/getPackages?resolution"));

        HomeTest.row(a, "טיסה לרומא").findViewById(R.id.container).performClick();
        assertTrue(Drive.until(() -> a.findViewById(R.id.package_info_msg) != null, 10000));
        // On the package page the push does not reload at once: it raises the alert, and the count
        // stays at loads + 1.
        push("getPackages");
        assertEquals("המחירים עודכנו, החבילה תיטען מחדש", HomeTest.lastAlert());
        assertEquals(loads + 1, calls("GET /api/getPackages?resolution"));
        // Confirming the alert leaves the package page and reloads, which brings the count to
        // loads + 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Drive.until(() -> a.findViewById(R.id.package_info_msg) == null
                && HomeTest.row(a, "טיסה לרומא") != null, 5000));
        assertEquals(loads + 2, calls("GET /api/getPackages?resolution"));
    }

    @Test
    public void lockPushRechecksLock() {
        ContentActivity a = HomeTest.open().get();
        Drive.server().setLocked(true);
        long checks = calls("POST /api/lockTime");
        // A bare "lockTime" link makes no lock check within 500 ms, and the activity stays open.
        push("lockTime");
        Drive.settle(500);
        assertEquals(checks, calls("POST /api/lockTime"));
        assertFalse(a.isFinishing());

        // "lockTimeManual" sends one POST to lockTime; the server answers locked, so the activity
        // finishes and starts LockerActivity.
        push("lockTimeManual");
        assertTrue(Drive.until(a::isFinishing, 5000));
        assertEquals(checks + 1, calls("POST /api/lockTime"));
        assertEquals(LockerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageReadsTextOrCustomPayloadAndAction() {
        FlyingCarpetPushNotificationMessage text = new FlyingCarpetPushNotificationMessage(extras("0", "{\"Text\":\"שלום\"}"));
        assertEquals("שלום", text.getContent());
        assertTrue(text.isValid());
        assertNull(text.getMessageType());
        assertNull(text.getAction());
        // An empty bundle has no payload and reads as invalid.
        assertFalse(new FlyingCarpetPushNotificationMessage(new Bundle()).isValid());

        // A link holding both lockTime and getPackages gives LOCK, so the lock wins for this link.
        FlyingCarpetPushNotificationMessage lock = new FlyingCarpetPushNotificationMessage(custom("x/lockTime?getPackages", 4));
        assertEquals("m", lock.getContent());
        assertEquals(MessageType.SILENT_PUSH, lock.getMessageType());
        assertEquals(LOCK, lock.getAction());
        assertEquals(PACKAGES, new FlyingCarpetPushNotificationMessage(custom("x/getPackages", 4)).getAction());
        FlyingCarpetPushNotificationMessage url = new FlyingCarpetPushNotificationMessage(custom("x/page", 3));
        assertEquals(MessageType.OPEN_URL, url.getMessageType());
        // An OPEN_URL message has no action yet still counts as valid.
        assertNull(url.getAction());
        assertTrue(url.isValid());
    }
}
