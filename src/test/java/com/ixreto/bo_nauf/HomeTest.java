/*
 * Runs ContentActivity against the server Drive starts and checks the home list, the menu strip's
 * category lists, the campaign banner, the error panel after a failed refresh, and the back-button
 * flow. open builds the activity and waits until a known home row appears. row, find and tap
 * locate views by the text they show. strip waits until a strip button's icon takes clicks, then
 * taps it. The file also borrows pullDown and listener from CouponTest and pick from MenuTest.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreto.bo_nauf.network.responce.Repository;
import com.ixreto.bo_nauf.network.responce.GetCommercialResponse;
import com.ixreto.bo_nauf.ui.BaseActivity;
import com.ixreto.bo_nauf.ui.CommercialViewActivity;
import com.ixreto.bo_nauf.ui.ContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home list and the category lists of ContentActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Puts the server back in its plain state and gives the app a fresh DataHolder before each
        // test.
        Drive.host();
    }

    /** Starts ContentActivity and waits for the home list. */
    static ActivityController<ContentActivity> open() {
        ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class).setup();
        // The home list counts as ready once a row with that title is laid out; the 15 s limit
        // covers the whole start-up fetch.
        assertTrue(Drive.until(() -> row(c.get(), "טיסה לרומא") != null, 15000));
        return c;
    }

    /** The shown list row whose title is the given one, or null. */
    static View row(ContentActivity a, String title) {
        ListView list = a.findViewById(R.id.listView1);
        // Only children that are currently laid out are checked, so a row scrolled off screen
        // counts as absent; a missing list also yields null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.package_title_tv);
            // contentEquals compares against the CharSequence directly, without converting it to a
            // String first.
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the shown text as a user would: the nearest view around it that takes clicks. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        // Climbs the parents until one has a click listener; the text must sit inside some
        // clickable view, or the climb runs past the root and fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View v, String text) {
        // Subtrees that are not VISIBLE are skipped, so only text a user could see is matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Searches depth first, and the first match in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Taps the menu-strip button of that title once its icon has loaded. */
    static void strip(ContentActivity a, String title) {
        ViewGroup strip = a.findViewById(R.id.menu_strip_new_recycler_view);
        View[] icon = new View[1];
        // Polls because the icon takes a click listener only once it has loaded. icon[0] carries
        // the found view out of the lambda.
        assertTrue(Drive.until(() -> {
            View item = find(strip, title);
            // The icon is a sibling of the title view, so it is looked up through the title's
            // parent.
            icon[0] = item == null ? null : ((View) item.getParent()).findViewById(R.id.list_item_menu_image);
            return icon[0] != null && icon[0].hasOnClickListeners();
        }, 10000));
        icon[0].performClick();
    }

    static String lastAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert was shown or the latest one is dismissed, so a stale earlier
        // alert does not count.
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    @Test
    public void homeRowsShowTitlePriceAndBadges() {
        ContentActivity a = open().get();
        // Drive.texts lists visible texts in view order, one per line, so these strings pin both
        // the content and the order of each row's badges, title, subtitle and price.
        assertEquals("מקומות אחרונים\nטיסה\nטיסה לרומא\nהלוך ושוב, כולל כבודה\n€299\nכולל כבודה\n",
                Drive.texts(row(a, "טיסה לרומא")));
        assertEquals("כולל העברות\nחופשה\nחופשה באילת\n3 לילות במלון על החוף\nהחל מ-\n₪1,990\n",
                Drive.texts(row(a, "חופשה באילת")));
        // The price view must actually be on screen, not merely marked VISIBLE.
        assertTrue(row(a, "טיסה לרומא").findViewById(R.id.item_package_flights_price).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void homeOpensWhenTheMenuAnswersLast() {
        // Delays the getMenu answer by 1000 ms so the menu arrives after the packages. The finally
        // block resets the delay because the server outlives the test.
        Drive.server().answerLate("getMenu", 1000);
        try {
            assertNotNull(row(open().get(), "חופשה באילת"));
        } finally {
            Drive.server().answerLate("getMenu", 0);
        }
    }

    @Test
    public void menuStripOpensCategoryList() {
        ActivityController<ContentActivity> c = open();
        ContentActivity a = c.get();
        strip(a, "ספורט ואירועים");
        // The category list must replace the home list, so the home row has to be gone.
        assertTrue(Drive.until(() -> row(a, "משחק כדורגל בברצלונה") != null, 5000));
        assertNull(row(a, "טיסה לרומא"));
        assertTrue(Drive.texts(row(a, "משחק כדורגל בברצלונה")).contains("כולל כרטיס לאירוע"));
        // Back from another screen: the refetch keeps the category shown.
        c.pause().resume();
        // Gives the refetch triggered on resume time to answer before the row is checked.
        Drive.settle(1000);
        assertNotNull(row(a, "משחק כדורגל בברצלונה"));
    }

    @Test
    public void campaignBannerShowsAndOpensItsLink() {
        // Fetches the banner through Repository and stores it in DataHolder before ContentActivity
        // is opened; the first callback does nothing.
        Repository.INSTANCE.getBanner(code -> null, r -> {
            App.getDataHolder().setCommercial(new GetCommercialResponse(r));
            return null;
        });
        assertTrue(Drive.until(() -> App.getDataHolder().getCommercial() != null, 10000));
        ActivityController<ContentActivity> c = open();
        ContentActivity a = c.get();
        View banner = a.findViewById(R.id.campaignBanner);
        // Home has no banner of its own: an "other" one, which opens in the browser.
        assertTrue(Drive.until(() -> banner.getVisibility() == View.VISIBLE, 10000));
        banner.performClick();
        // Home's banner is an external link, so the click starts an ACTION_VIEW intent for the
        // browser.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Drive.server().base() + "page/campaign", browser.getDataString());

        // Picks a category from the menu through MenuTest.pick; that category brings a banner of
        // its own.
        MenuTest.pick(c, "חופשות", "אילת");
        assertTrue(Drive.until(() -> row(a, "סוף שבוע באילת") != null && banner.getVisibility() == View.VISIBLE, 10000));
        banner.performClick();
        // A category's own banner opens inside the app in CommercialViewActivity, passing its link
        // in the key_link extra.
        Intent inner = shadowOf(a).getNextStartedActivity();
        assertEquals(CommercialViewActivity.class.getName(), inner.getComponent().getClassName());
        assertEquals(Drive.server().base() + "page/eilat_campaign", inner.getStringExtra("key_link"));
    }

    @Test
    public void pullToRefreshReloadsCategoryFromServer() {
        ContentActivity a = open().get();
        strip(a, "ספורט ואירועים");
        // Refresh must be enabled before the pull; otherwise the drag would not start a refresh.
        assertTrue(Drive.until(() -> row(a, "משחק כדורגל בברצלונה") != null && a.pullRefreshLayout.isEnabled(), 5000));
        View panel = a.findViewById(R.id.content_network_error_container);
        Drive.server().setDown(true);
        // With the server down, the refresh must end with the error panel shown.
        CouponTest.pullDown(a.pullRefreshLayout);
        assertTrue(a.pullRefreshLayout.isRefreshing());
        // The spinner calls the app when its settle animation ends, which Robolectric does not
        // report to the view; call it as that end would.
        CouponTest.listener(a.pullRefreshLayout).onRefresh();
        assertTrue(Drive.until(() -> panel.getVisibility() == View.VISIBLE, 5000));
        Drive.server().setDown(false);
        Drive.settle(1000); // the button takes one tap a second, counted from the device's start
        // Marks the current end of the request log so that only requests made after the try-again
        // tap are searched.
        int failed = Drive.server().requests().size();
        a.findViewById(R.id.try_again).performClick();
        // Success means a sport packages request reached the server after the tap.
        assertTrue(Drive.until(() -> Drive.server().requests().subList(failed, Drive.server().requests().size())
                .stream().anyMatch(r -> r.startsWith("GET /api/getPackages?id=sport")), 5000));
        // Waits until the spinner has stopped and the content container is enabled again.
        assertTrue(Drive.until(() -> !a.pullRefreshLayout.isRefreshing()
                && a.findViewById(R.id.content_container).isEnabled(), 5000));
        assertNotNull(row(a, "משחק כדורגל בברצלונה"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void backWalksBackThenAsksToCloseTheApp() {
        ContentActivity a = open().get();
        // Tapping the row's container opens that package's page.
        row(a, "טיסה לרומא").findViewById(R.id.container).performClick();
        assertTrue(Drive.until(() -> a.findViewById(R.id.package_info_msg) != null, 10000));
        // On the package page, the action bar shows its navigation.
        assertTrue(BaseActivity.getFlyingCarpetActionBar().isNavVisible());
        a.onBackPressed();
        // The first back press returns from the package page to the list without raising any
        // alert.
        assertTrue(Drive.until(() -> a.findViewById(R.id.package_info_msg) == null && row(a, "טיסה לרומא") != null, 5000));
        assertNull(lastAlert());
        a.onBackPressed();
        // The second back press, on the home list, asks whether to leave, and the activity does
        // not finish yet.
        assertEquals("לצאת מהאפליקציה?", lastAlert());
        assertFalse(a.isFinishing());
        // Confirming with the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Drive.until(a::isFinishing, 1000));
    }
}
