/*
 * Exercises a logged-in member's coupons under Robolectric, against the server Drive starts. setUp
 * resets that server and empties the shared CouponsList singleton. startAsDana then stores a
 * member in USER_PREFS and runs the splash until two coupons have loaded and a next screen is
 * queued. Each test either follows that screen or builds MenuActivity, CouponsActivity or
 * InfoActivity directly, then reads what the views show. The pullDown and listener helpers are
 * package-visible, and HomeTest calls them to drive a SwipeRefreshLayout refresh.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixreto.bo_nauf.network.responce.CouponsList;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.CouponsActivity;
import com.ixreto.bo_nauf.ui.InfoActivity;
import com.ixreto.bo_nauf.ui.MenuActivity;
import com.ixreto.bo_nauf.ui.SplashActivity;
import com.ixreto.bo_nauf.ui.fragment.dialog.CouponDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Coupons of a logged-in member: the start popup, the coupons list and the usage info. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * The Robolectric application, taken afresh in each setUp.
     */
    private Context app;

    @Before
    public void setUp() {
        // Runs first so that the server is up and unlocked and the app holds a new DataHolder
        // before any activity is built.
        Drive.host();
        app = RuntimeEnvironment.getApplication();
        // CouponsList is a singleton that outlives a test, so it is emptied here; otherwise
        // startAsDana's size()==2 check could count coupons loaded by an earlier test.
        CouponsList.getInstance().getCouponsList().clear();
    }

    /** Dana is logged in; the splash loads her coupons and goes on to the content screen. */
    private Activity startAsDana() {
        // The cstID and seed stored here reappear in the coupon link's expected query string, and
        // countCouponRequests filters on cstID=1001.
        app.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE).edit()
                .putString("cstID", "1001").putString("name", "Dana").putString("seed", "s1001").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both must hold: two coupons are loaded, and the splash has queued its next activity.
        // peekNextStartedActivity leaves that intent in the queue so the caller can still follow
        // it.
        assertTrue(Drive.until(() -> CouponsList.getInstance().getCouponsList().size() == 2
                && shadowOf(splash).peekNextStartedActivity() != null, 15000));
        return splash;
    }

    /**
     * Returns the first CouponDialog among the activity's support fragments, or null while none
     * has been added; the first test polls on that null.
     */
    private static CouponDialog couponDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponDialog) {
                return (CouponDialog) f;
            }
        }
        return null;
    }

    /** The next started activity of the given class (skipping others), or null. */
    private static Intent started(Activity from, Class<?> type) {
        Intent next;
        // Each getNextStartedActivity call removes the intent from the queue, so intents skipped
        // here are gone for later calls.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            // A null type selects an ACTION_VIEW intent such as the browser link; otherwise the
            // component's class name must equal the wanted class.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())
                    || type == null && Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void popupCouponAtStart_copiesCode_opensLink_andInfo() {
        // follow builds whatever activity the splash queued; here that is ContentActivity.
        ContentActivity content = Drive.follow(startAsDana());
        // The dialog's view exists only after its fragment has been created, so the wait covers
        // both the fragment and its view.
        assertTrue(Drive.until(() -> couponDialog(content) != null && couponDialog(content).getView() != null, 5000));
        View dialog = couponDialog(content).getView();
        assertTrue(Drive.texts(dialog).contains("10% הנחה על חופשה באילת"));
        assertTrue(Drive.texts(dialog).contains("EILAT10"));

        // The copy button must put the code on the clipboard and show the copy_done toast.
        dialog.findViewById(R.id.tv_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EILAT10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_done), ShadowToast.getTextOfLatestToast());

        // The link opens a browser whose URL is the server base, then the coupon page, then the
        // cstID and seed stored by startAsDana.
        dialog.findViewById(R.id.package_info_link).performClick();
        Intent browser = started(content, null);
        assertNotNull(browser);
        assertEquals(Drive.server().base() + "page/coupon_eilat/?cstID=1001&seed=s1001", browser.getDataString());

        dialog.findViewById(R.id.info_btn).performClick();
        assertNotNull(started(content, InfoActivity.class));
    }

    @Test
    public void couponsListFromMenu_pullToRefreshReloads() {
        startAsDana();
        // Built directly rather than followed; startAsDana has already supplied the logged-in
        // member and the two loaded coupons.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(Drive.until(() -> menu.findViewById(R.id.coupons_rl_btn) != null, 3000));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_coup).getVisibility());
        menu.findViewById(R.id.coupons_rl_btn).performClick();
        Intent next = started(menu, CouponsActivity.class);
        assertNotNull(next);
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, next).setup().get();
        ListView list = coupons.findViewById(R.id.listOfCoupons);
        // Gives the list's adapter time to fill before its rows are read.
        Drive.settle(200);
        String shown = Drive.texts(list);
        assertTrue(shown, shown.contains("10% הנחה על חופשה באילת") && shown.contains("50 ₪ הנחה על טיסה"));

        SwipeRefreshLayout pull = coupons.findViewById(R.id.content_pull_to_refresh2);
        // The first refresh runs with the server down, and the spinner must still stop when the
        // request fails.
        Drive.server().setDown(true);
        pullDown(pull);
        listener(pull).onRefresh();
        assertTrue(Drive.until(() -> !pull.isRefreshing(), 10000));
        Drive.server().setDown(false);

        // Requests are counted before the second pull so that the wait below can tell when a new
        // getCoupons request has arrived.
        int before = countCouponRequests();
        pullDown(pull);
        // The drag by itself must leave the layout in its refreshing state.
        assertTrue(pull.isRefreshing());
        // The spinner calls the listener when its settle animation ends, which Robolectric's
        // animation runner does not report to the view; call it as that end would.
        listener(pull).onRefresh();
        // Waits for a new request and for the spinner to stop together, so the list is read after
        // a successful reload.
        assertTrue(Drive.until(() -> countCouponRequests() > before && !pull.isRefreshing(), 10000));
        Drive.settle(200);
        // After one failed and one successful refresh, the adapter still holds exactly the two
        // coupons.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Drive.texts(list).contains("50 ₪ הנחה על טיסה"));
    }

    @Test
    public void couponInfoShowsServerText() {
        // No member is stored; the setUp state alone is enough for the info screen to fetch its
        // text.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView text = info.findViewById(R.id.using_coupons);
        assertTrue(Drive.until(() -> text.getText().toString().contains("איך משתמשים בקופון?"), 10000));
        assertTrue(text.getText().toString().contains("מציגים את הקוד בעת ההזמנה."));
        // The server text is HTML, so the absence of a literal <p> shows the markup was rendered
        // rather than printed.
        assertFalse(text.getText().toString().contains("<p>"));
    }

    /**
     * Counts matching requests in the server's whole log, which spans earlier tests too, so the
     * count is only meaningful as a difference.
     */
    private static int countCouponRequests() {
        int n = 0;
        for (String r : Drive.server().requests()) {
            if (r.contains("getCoupons/") && r.contains("cstID=1001")) n++;
        }
        return n;
    }

    static SwipeRefreshLayout.OnRefreshListener listener(SwipeRefreshLayout pull) {
        try {
            // Reads SwipeRefreshLayout's private mListener field by reflection; if that field is
            // absent, the failure surfaces as an AssertionError.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) f.get(pull);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger drags the list down from its top and lets go. */
    static void pullDown(View view) {
        // Every event shares down time t, and the event times step forward so the gesture spans
        // 900 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves of 40 px each run from y=40 to y=800 after the down at y=10, a downward
        // drag of 790 px.
        for (int y = 40; y <= 800; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }
}
