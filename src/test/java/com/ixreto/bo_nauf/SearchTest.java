/*
 * Drives the search flow of ContentActivity under Robolectric against the test server. A city
 * filter, the price slider and the month picker narrow the results, and a type filter dialog
 * narrows them by type. Other tests cover the search tip's four-day rest, a late banner being
 * dropped, and the destination cache in Filters. The static helpers home, tap, idle and titles are
 * shared with RateTest and SideMenuTest. UI work waits on the paused main looper, so the helpers
 * idle it after taps, and server answers are awaited with Drive.until.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.Lifecycle;

import com.ixreto.bo_nauf.network.responce.Filters;
import com.ixreto.bo_nauf.network.responce.dto.Package;
import com.ixreto.bo_nauf.ui.SplashActivity;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** A fresh app on ContentActivity, waited until the home list shows. */
    static ContentActivity home() {
        // Each call starts a fresh host, so home() can run several times in one test, as the tip
        // test does.
        Drive.host();
        ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // Waits up to 15 s for the list to have rows.
        assertTrue(Drive.until(() -> list(a) != null && list(a).getChildCount() > 0, 15000));
        return a;
    }

    static ListView list(ContentActivity a) {
        return a.findViewById(R.id.listView1);
    }

    /** Taps the view showing exactly this text (or its nearest clickable parent). */
    static void tap(View root, String text) {
        View v = find(root, text);
        // The text must be on screen, because find returns null otherwise and the climb cannot
        // start.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        // contentEquals compares the whole text, so a partial match is not a hit.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth first: the first match in child order wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openSearch(ContentActivity a) {
        a.getActionBar().getCustomView().findViewById(R.id.action_bar_search).performClick();
        awaitSearchForm(a);
    }

    private static void awaitSearchForm(ContentActivity a) {
        // The form counts as ready only once the month list exists and has its adapter.
        assertTrue(Drive.until(() -> a.currentFragment instanceof SearchFragment
                && a.findViewById(R.id.month_rv) != null
                && ((ListView) a.findViewById(R.id.month_rv)).getAdapter() != null, 10000));
    }

    /** How many global layout listeners the window has, the search form's keyboard listener among them. */
    private static int layoutListeners(ViewTreeObserver o) {
        // Reads the observer's private listener list by reflection and calls size on it, which
        // relies on that framework field name.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(o, "mOnGlobalLayoutListeners"), "size");
    }

    private static List<String> results(ContentActivity a) {
        a.findViewById(R.id.search_button).performClick();
        idle();
        return titles(a);
    }

    /** The package titles of the list's rows, top to bottom. */
    static List<String> titles(ContentActivity a) {
        List<String> out = new ArrayList<>();
        Adapter rows = list(a).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows that are not Package items are skipped, so only packages are listed.
            if (rows.getItem(i) instanceof Package) {
                out.add(((Package) rows.getItem(i)).getTitle());
            }
        }
        return out;
    }

    @Test
    public void searchFiltersCitiesNarrowsByMonthAndPriceAndListsByPrice() {
        ContentActivity a = home();
        openSearch(a);
        ((SearchFragment) a.currentFragment).onKeyboardVisibility(true, 800); // the keyboard comes up
        ((EditText) a.findViewById(R.id.city_search)).setText("ת");
        idle();
        // The single typed letter narrows the city list to these three names.
        assertEquals("אילת\nאתונה\nכרתים\n", Drive.texts(a.findViewById(R.id.search_rv)));

        // Price up to $700, no month: the cheap packages, cheapest first.
        SeekBar price = a.findViewById(R.id.search_seekbar);
        // The slider starts at 249, so a progress of 700 - 249 = 451 reads "up to $700".
        price.setProgress(700 - 249);
        assertEquals("עד $700", ((TextView) a.findViewById(R.id.search_prices)).getText().toString());
        assertEquals(List.of("טיסה לברלין", "טיסה לרומא", "אתונה העתיקה", "טיסה לניו יורק"), results(a));

        // Back on the form, its view made anew (detached and attached), July only: its two
        // packages, cheapest first.
        a.onBackPressed();
        awaitSearchForm(a);
        Fragment form = a.currentFragment;
        // Detaching and attaching destroys and rebuilds the form's view, so the month picker must
        // work again on the new view.
        a.getSupportFragmentManager().beginTransaction().detach(form).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(form).commitNow();
        awaitSearchForm(a);
        a.findViewById(R.id.month_chooser).performClick();
        ListView months = a.findViewById(R.id.month_rv);
        idle();
        View july = find(months, "יולי");
        // Passes the row view and its position, as a real tap on the list would.
        months.performItemClick(july, months.getPositionForView(july), 0);
        assertEquals("יולי", ((TextView) a.findViewById(R.id.month_chooser)).getText().toString());
        assertEquals(List.of("חופשה בכרתים", "חופשה באילת"), results(a));

        // Back on the form while the server is down: the loading goes and the error shows.
        Drive.server().setDown(true);
        a.onBackPressed();
        // Going back reloads the list; with the server down, the loading view must still go away
        // and the 503 toast appear.
        assertTrue(Drive.until(() -> a.findViewById(R.id.loading_container).getVisibility() != View.VISIBLE, 5000));
        assertEquals("קוד שגיאה: 503", ShadowToast.getTextOfLatestToast());
    }

    // A banner that answers after the user has left the search form is not shown.
    @Test
    public void lateBannerAfterLeavingSearchIsDropped() {
        ContentActivity a = home();
        // The banner answers 1500 ms late, the user leaves right away, and 2500 ms covers the late
        // answer.
        Drive.server().answerLate("banner", 1500);
        a.getActionBar().getCustomView().findViewById(R.id.action_bar_search).performClick();
        idle();
        a.onBackPressed();
        Drive.settle(2500);
        Drive.server().answerLate("banner", 0);
        // The request did go out, so its answer arrived and was dropped while the home list
        // stayed.
        assertTrue(Drive.server().requests().contains("GET /api/banner"));
        assertTrue(list(a).getChildCount() > 0);
    }

    // Rules: a chosen city narrows the months and the price range; one price locks the bar, and
    // results of a single type get no filter button.
    @Test
    public void chosenCityNarrowsMonthsAndPrices() {
        ContentActivity a = home();
        openSearch(a);
        SearchFragment form = (SearchFragment) a.currentFragment;
        form.onKeyboardVisibility(true, 800);
        // Paused and resumed, the form still has one keyboard listener, not one more each time.
        int listeners = layoutListeners(form.requireView().getViewTreeObserver());
        // Capping at STARTED and then raising to RESUMED makes one pause and resume cycle.
        a.getSupportFragmentManager().beginTransaction().setMaxLifecycle(form, Lifecycle.State.STARTED).commitNow();
        a.getSupportFragmentManager().beginTransaction().setMaxLifecycle(form, Lifecycle.State.RESUMED).commitNow();
        idle();
        assertEquals(listeners, layoutListeners(form.requireView().getViewTreeObserver()));
        EditText city = a.findViewById(R.id.city_search);
        city.setText("אי");
        idle();
        tap(a.findViewById(R.id.search_rv), "אילת");
        assertEquals("אילת", city.getText().toString());
        // Choosing a city sets the slider bounds to that city's price range.
        assertEquals("$1290", ((TextView) a.findViewById(R.id.seekbar_min_price)).getText().toString());
        assertEquals("$1990", ((TextView) a.findViewById(R.id.seekbar_max_price)).getText().toString());
        a.findViewById(R.id.month_chooser).performClick();
        idle();
        assertEquals("יולי\nאוגוסט\n", Drive.texts(a.findViewById(R.id.month_rv)));

        city.setText("רומא");
        idle();
        tap(a.findViewById(R.id.search_rv), "רומא");
        // A city with a single price leaves nothing to slide, so the bar is disabled.
        assertFalse(a.findViewById(R.id.search_seekbar).isEnabled());
        assertEquals(List.of("טיסה לרומא"), results(a));
        assertEquals(View.GONE, a.findViewById(R.id.filter_button).getVisibility());
    }

    @Test
    public void filterDialogNarrowsResultsByType() {
        ContentActivity a = home();
        openSearch(a);
        results(a);
        View filter = a.findViewById(R.id.filter_button);
        assertEquals(View.VISIBLE, filter.getVisibility());

        filter.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        idle();
        // The check button sits in the row that is the text's parent.
        View row = (View) find(d.getWindow().getDecorView(), "טיסה").getParent();
        row.findViewById(R.id.item_filter_check_button).performClick();
        d.findViewById(R.id.confirm_button).performClick();
        idle();
        // Only the three packages of the chosen type remain.
        assertEquals(List.of("טיסה לברלין", "טיסה לרומא", "טיסה לניו יורק"), titles(a));

        // Reopened, the chosen type is marked; clearing it shows every result again.
        filter.performClick();
        d = ShadowDialog.getLatestDialog();
        idle();
        RecyclerView types = d.findViewById(R.id.categories_list_view);
        View check = ((View) find(types, "טיסה").getParent()).findViewById(R.id.item_filter_check_button);
        assertTrue(check.isSelected());
        // Its row bound again for another type shows that type unchosen; bound back, chosen.
        RecyclerView.ViewHolder holder = types.getChildViewHolder((View) check.getParent());
        int at = holder.getAdapterPosition();
        // Binds the same holder to a different position, 1 when it was at 0 and 0 otherwise, so
        // the selection must follow the bound item, not the view.
        types.getAdapter().bindViewHolder(holder, at == 0 ? 1 : 0);
        assertFalse(check.isSelected());
        types.getAdapter().bindViewHolder(holder, at);
        assertTrue(check.isSelected());
        check.performClick();
        d.findViewById(R.id.confirm_button).performClick();
        idle();
        // Clearing the type brings back all eight results.
        assertEquals(8, titles(a).size());
    }

    private static long tipsShowing() {
        // A tip is a showing dialog that holds preview_container.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.preview_container) != null).count();
    }

    @Test
    public void searchTipShowsOnceThenNotForFourDays() {
        home();
        assertEquals(1, tipsShowing());
        // Tapping the preview closes the tip and stores the time it was closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.preview_container).performClick();
        idle();
        assertEquals(0, tipsShowing());

        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SplashActivity.USER_PREFS, Context.MODE_PRIVATE);
        long closedAt = prefs.getLong("searchPopupTimestamp", 0);
        assertTrue(closedAt > 0);
        home();
        assertEquals(0, tipsShowing());
        // Closed 3 days ago: still resting; 5 days ago: shown again.
        prefs.edit().putLong("searchPopupTimestamp", closedAt - TimeUnit.DAYS.toMillis(3)).commit();
        home();
        assertEquals(0, tipsShowing());
        prefs.edit().putLong("searchPopupTimestamp", closedAt - TimeUnit.DAYS.toMillis(5)).commit();
        home();
        assertEquals(1, tipsShowing());
    }

    // Rule: the destination names are sorted, kept, and worked out again after setDestList(null).
    @Test
    public void destListIsSortedCachedAndReset() {
        HashMap<String, String> dest = new HashMap<>();
        dest.put("1", "רומא");
        dest.put("2", "אילת");
        Filters f = new Filters(dest, null, null);
        List<String> first = f.getDestList();
        assertEquals(List.of("אילת", "רומא"), first);
        dest.put("3", "ברלין");
        // The list is cached: an entry added to the map after the first call changes nothing, and
        // the same instance comes back.
        assertSame(first, f.getDestList());
        f.setDestList(null);
        // After the reset, the list is built again from the current map, including the added
        // entry.
        assertEquals(List.of("אילת", "ברלין", "רומא"), f.getDestList());
    }
}
