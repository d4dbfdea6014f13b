/*
 * Checks a package's screen, opened from the home list in ContentActivity. It covers the data
 * request, header and price, included text, one WebView tab per page, where links lead, the in-app
 * or browser order page with its back confirmation, and the share intent. open waits until the
 * included text has loaded, and the tests read the screen through Drive.texts and the intents the
 * activity started.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixreto.bo_nauf.network.responce.dto.Tab;
import com.ixreto.bo_nauf.ui.widget.ScrollingTabView;

import com.ixreto.bo_nauf.ui.ContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** A package's screen (PackageInfoFragment in ContentActivity): details, order and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PackageTest {

    @Before
    public void setUp() {
        Drive.host();
    }

    /** Opens the package of that title from the home list and waits for its screen. */
    static ContentActivity open(String title) {
        ContentActivity a = HomeTest.open().get();
        HomeTest.row(a, title).findViewById(R.id.container).performClick();
        assertTrue(Drive.until(() -> {
            TextView included = a.findViewById(R.id.package_info_msg);
            // The included text view may not exist until the package screen is added, hence the
            // null check.
            return included != null && included.getText().length() > 0;
        }, 10000));
        return a;
    }

    @Test
    public void packageShowsHeaderPriceTabsAndIncluded() {
        ContentActivity a = open("טיסה לרומא");
        // The request line must carry the package id and resolution parameter exactly.
        assertTrue(Drive.server().requests().contains("GET /api/getPackageData?id=p101&resolution=320"));
        String shown = Drive.texts(a.findViewById(R.id.content_container));
        // The screen text must start with the header lines in order, ending with the price.
        assertTrue(shown, shown.startsWith("מקומות אחרונים\nטיסה\nטיסה לרומא\nהלוך ושוב, כולל כבודה\n€299\n"));
        assertTrue(shown, shown.contains("טיסה הלוך ושוב, מזוודה 20 ק״ג\n"));
        // True only if part of the price view is on screen; the class's tall-screen config leaves
        // room for it.
        assertTrue(a.findViewById(R.id.info_package_flights_price).getGlobalVisibleRect(new Rect()));
        // One tab a page, the first of the reply shown first.
        assertTrue(shown, shown.contains("תנאים\nפרטים\n"));
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        assertEquals("פרטים", tabs.getCurrentTabTag());
        for (String[] tab : new String[][]{{"פרטים", "details"}, {"תנאים", "terms"}}) {
            tabs.setCurrentTabByTag(tab[0]);
            // Each tab's page is the first child of its content view: a WebView that loaded that
            // tab's URL for this package.
            WebView page = (WebView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
            assertEquals(Drive.server().base() + "page/tab?pkg=p101&tab=" + tab[1], shadowOf(page).getLastLoadedUrl());
        }
        // A link out of a tab page goes to another app (none handles the second) and not into the tab.
        WebView page = (WebView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, Drive.server().base() + "page/campaign"));
        assertEquals(Drive.server().base() + "page/campaign", shadowOf(a).getNextStartedActivity().getDataString());
        // From here on, Robolectric starts an activity only if something resolves the intent, so
        // the next link has no handler.
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "whatsapp://send?text=hi"));
        // The call still returns true for an unhandled link, and the tab keeps its terms page
        // instead of loading the link.
        assertEquals(Drive.server().base() + "page/tab?pkg=p101&tab=terms", shadowOf(page).getLastLoadedUrl());

        // The same tabs in a tab row built in code: tapping one reports it.
        ScrollingTabView row = new ScrollingTabView(a);
        Tab[] pages = new Gson().fromJson("[{\"title\":\"פרטים\"},{\"title\":\"תנאים\"}]", Tab[].class);
        Tab[] picked = new Tab[1];
        row.setOnScrollingTabViewListener(t -> picked[0] = t);
        row.setTabs(Arrays.asList(pages));
        // The view with id 2 belongs to the second tab, and the listener gets that very Tab
        // object.
        row.findViewById(2).performClick();
        assertSame(pages[1], picked[0]);
    }

    @Test
    public void innerOrderOpensInAppAndBackAsksToCancel() {
        ContentActivity a = open("טיסה לרומא");
        // For this package the order link opens inside the app: the order WebView shows while the
        // scroll content and menu strip hide.
        a.findViewById(R.id.info_link).performClick();
        WebView order = a.findViewById(R.id.web_content);
        assertEquals(View.VISIBLE, order.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scrollView1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menu_strip).getVisibility());
        assertEquals(Drive.server().base() + "page/order?pkg=p101&app=2", shadowOf(order).getLastLoadedUrl());
        a.onBackPressed();
        // During the order, Back asks for confirmation instead of closing it.
        assertEquals("ההזמנה עוד לא הושלמה. לצאת בכל זאת?", HomeTest.lastAlert());
        // The negative button keeps the order page open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Drive.settle(100);
        assertEquals(View.VISIBLE, order.getVisibility());
        a.onBackPressed();
        // The positive button closes the order page and brings back the package content.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Drive.settle(100);
        assertEquals(View.GONE, order.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_strip).getVisibility());
    }

    @Test
    public void blankOrderOpensInBrowser() {
        // This package's order link goes to the browser with ACTION_VIEW, and the in-app order
        // view stays hidden.
        ContentActivity a = open("חופשה בכרתים");
        a.findViewById(R.id.info_link).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Drive.server().base() + "page/order?pkg=p106&app=2", browser.getDataString());
        assertEquals(View.GONE, a.findViewById(R.id.web_content).getVisibility());
    }

    @Test
    public void shareSendsPackageText() {
        ContentActivity a = open("טיסה לרומא");
        a.findViewById(R.id.info_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The subject joins category, title and starting price; the text is the package's share
        // page URL.
        assertEquals("טיסה: טיסה לרומא, החל מ-€299", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Drive.server().base() + "page/share?pkg=p101", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
