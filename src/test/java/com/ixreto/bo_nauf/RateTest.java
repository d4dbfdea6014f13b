/*
 * Checks the rating screen under Robolectric. It is opened from the side menu, and star taps show
 * or hide the send button. A send reaches the server's sendRate endpoint, and a rating check
 * answered after the user has left a package still sets the popup flag. A failed send keeps the
 * screen. throughMenu is shared with SideMenuTest so other screens can be reached the same way.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.MenuActivity;
import com.ixreto.bo_nauf.ui.fragment.ContentFragment;
import com.ixreto.bo_nauf.ui.fragment.RatingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /** Opens the side menu from the action bar, lets the user act in it, and hands its result back. */
    static void throughMenu(ContentActivity a, java.util.function.Consumer<MenuActivity> act) {
        a.getActionBar().getCustomView().findViewById(R.id.action_bar_menu_icon_iv).performClick();
        // The menu is started for a result; this request intent is kept so the menu's result can
        // be matched back to it.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        MenuActivity m = Drive.follow(a);
        assertTrue(Drive.until(() -> m.findViewById(R.id.menuItemsLinearLayoutList1) != null, 3000));
        act.accept(m);
        // act must make the menu finish, or this check fails.
        assertTrue(m.isFinishing());
        // Hands the menu's result code and intent back to a by hand, since the two activities were
        // driven apart.
        shadowOf(a).receiveResult(request, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        SearchTest.idle();
    }

    private static long sendRateCalls() {
        // Uses contains rather than a prefix, so any method and path before "/sendRate?" counts.
        return Drive.server().requests().stream().filter(r -> r.contains("/sendRate?")).count();
    }

    @Test
    public void rateFromSideMenuTogglesSendAndReachesServer() {
        ContentActivity a = SearchTest.home();
        throughMenu(a, m -> SearchTest.tap(m.getWindow().getDecorView(), "דרגו אותנו"));
        assertTrue(a.currentFragment instanceof RatingFragment);
        View send = a.findViewById(R.id.rating_send);
        assertEquals(View.GONE, send.getVisibility());

        // With no star chosen, send is hidden; any star shows it.
        a.findViewById(R.id.star3).performClick();
        assertEquals(View.VISIBLE, send.getVisibility());
        a.findViewById(R.id.star1).performClick(); // turns every star off
        assertEquals(View.GONE, send.getVisibility());
        a.findViewById(R.id.star4).performClick();
        assertEquals(View.VISIBLE, send.getVisibility());

        long before = sendRateCalls();
        send.performClick();
        assertTrue(Drive.until(() -> a.currentFragment instanceof ContentFragment, 10000));
        assertEquals(before + 1, sendRateCalls());
        // The last star tapped, four, is the value the server stores.
        assertTrue(Drive.server().rates().containsValue("4"));
        assertEquals("תודה על הדירוג!", ShadowToast.getTextOfLatestToast());
    }

    // The order page asks for a rating check, and its answer comes after the user has left the
    // package: it still reaches the screen.
    @Test
    public void rateCheckAnswerAfterLeavingPackageReachesScreen() {
        Drive.host();
        // Read before the flow: the expected popup flag is its negation, since an already rated
        // device should not be asked again.
        boolean rated = Drive.server().rates().containsKey("robolectric-device");
        ContentActivity a = PackageTest.open("טיסה לרומא");
        WebView order = a.findViewById(R.id.web_content);
        // Calls the page's JavaScript bridge by reflection, as the order page would, which asks
        // the server whether to rate.
        ReflectionHelpers.callInstanceMethod(shadowOf(order).getJavascriptInterface("Android"), "doNativeFunction");
        shadowOf(order).getWebViewClient().onPageFinished(order, "order done");
        a.onBackPressed();
        // Applies the back navigation now, so the shouldRate answer arrives after the package page
        // has gone.
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(Drive.until(() -> Drive.server().requests().stream().anyMatch(r -> r.contains("/shouldRate?")), 5000));
        // An extra 500 ms lets the reply be handled after the request has been seen.
        Drive.settle(500);
        assertEquals(!rated, a.shouldShowRatingPopup);
    }

    // Error path: a failed send keeps the screen and lets the user send again.
    @Test
    public void failedSendKeepsRatingScreen() {
        ContentActivity a = SearchTest.home();
        a.openRatingFragment(false);
        SearchTest.idle();
        a.findViewById(R.id.star5).performClick();
        // The server goes down only after the star is chosen, so only the send fails.
        Drive.server().setDown(true);
        View send = a.findViewById(R.id.rating_send);
        send.performClick();
        assertTrue(Drive.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("השליחה נכשלה"));
        assertTrue(send.isEnabled());
        assertTrue(a.currentFragment instanceof RatingFragment);
    }
}
