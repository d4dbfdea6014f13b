/*
 * Robolectric tests of the ad shown after launch and the campaign banner on the home list. setUp
 * calls Drive.host(), runs a launch and opens ContentActivity, so each test starts with the ad
 * intent queued behind home. The LaunchTest helpers launch, next and open drive that flow, and
 * LaunchTest.started() exposes the activities the app started. The first test builds
 * CommercialActivity from intents to check its timeout, each tap target and a missing image. The
 * others check that the ad is not queued again on the next launch, and that home shows its banner
 * after returning from the ad.
 */
package com.ixreto.bo_nauf;

import static com.ixreto.bo_nauf.LaunchTest.launch;
import static com.ixreto.bo_nauf.LaunchTest.next;
import static com.ixreto.bo_nauf.LaunchTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixreto.bo_nauf.network.responce.GetCommercialResponse;
import com.ixreto.bo_nauf.network.responce.dto.ImageObj;
import com.ixreto.bo_nauf.ui.CommercialActivity;
import com.ixreto.bo_nauf.ui.CommercialViewActivity;
import com.ixreto.bo_nauf.ui.ContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The ad after the launch, and the campaign banner of the home list. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private ActivityController<ContentActivity> home;

    @Before
    public void setUp() {
        Drive.host();
        launch(null);
        // Kept as a controller so homeShowsCampaignBannerWhenBackFromAd can pause and resume it
        // around the ad.
        home = open(ContentActivity.class);
    }

    @Test
    public void adClosesByItselfOrOpensItsLink() {
        // The queued ad intent is reused below to build two separate activities.
        Intent ad = next(CommercialActivity.class);
        CommercialActivity shown = Robolectric.buildActivity(CommercialActivity.class, ad).setup().get();
        // Still up after 9 seconds and finishing after 11, so the ad closes itself somewhere
        // between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(shown.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown.isFinishing());

        // Tapped: the link ("inner" target) opens in the app's web view.
        CommercialActivity tapped = Robolectric.buildActivity(CommercialActivity.class, ad).setup().get();
        tapped.findViewById(R.id.banner).performClick();
        assertTrue(tapped.isFinishing());
        String link = Drive.server().base() + "page/campaign";
        // The tap started CommercialViewActivity, with the full link in KEY_LINK.
        Intent view = LaunchTest.started().getNextStartedActivity();
        assertEquals(link, view.getStringExtra(CommercialViewActivity.KEY_LINK));
        CommercialViewActivity page = Robolectric.buildActivity(CommercialViewActivity.class, view).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // A "browser" target opens the browser.
        ImageObj img = new ImageObj(Drive.server().base() + "img/ad2.png", null, null, null);
        // The third GetCommercialResponse argument is the target; "open_browser" makes the tap
        // start ACTION_VIEW for the link instead of the in-app page.
        Intent browserAd = CommercialActivity.getIntent(RuntimeEnvironment.getApplication(),
                new GetCommercialResponse("b2", "https://example.com/deal", "open_browser", img, null, false), true);
        CommercialActivity other = Robolectric.buildActivity(CommercialActivity.class, browserAd).setup().get();
        other.findViewById(R.id.banner).performClick();
        Intent browser = LaunchTest.started().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/deal", browser.getDataString());

        // No target: a tap leaves the ad as it is. A link that no app opens: the ad just closes.
        Intent noTarget = CommercialActivity.getIntent(RuntimeEnvironment.getApplication(),
                new GetCommercialResponse("b3", "https://example.com/deal", null, img, null, false), true);
        CommercialActivity still = Robolectric.buildActivity(CommercialActivity.class, noTarget).setup().get();
        still.findViewById(R.id.banner).performClick();
        assertFalse(still.isFinishing());
        // A tap with a null target starts nothing at all.
        assertNull(LaunchTest.started().getNextStartedActivity());
        // From here on, an intent that no activity resolves fails to start; the schemeless link
        // below therefore has no handler, and the ad only finishes.
        LaunchTest.started().checkActivities(true);
        Intent noApp = CommercialActivity.getIntent(RuntimeEnvironment.getApplication(),
                new GetCommercialResponse("b4", "example.com/deal", "browser", img, null, false), true);
        CommercialActivity closed = Robolectric.buildActivity(CommercialActivity.class, noApp).setup().get();
        closed.findViewById(R.id.banner).performClick();
        assertTrue(closed.isFinishing());

        // An ad without an image closes at once.
        Intent noImage = CommercialActivity.getIntent(RuntimeEnvironment.getApplication(),
                new GetCommercialResponse("b5", null, null, new ImageObj("", null, null, null), null, false), true);
        // An empty image URL makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(CommercialActivity.class, noImage).setup().get().isFinishing());
    }

    @Test
    public void showOnlyOnceAdIsNotShownAtTheNextLaunch() {
        open(CommercialActivity.class);
        // Waits up to 15000 ms until App records banner id "b1".
        assertTrue(Drive.until(() -> App.hasBannerId("b1"), 15000)); // the ad's image has loaded

        launch(null);
        next(ContentActivity.class);
        // After a 1500 ms settle, nothing else is queued behind home, so the ad seen once is not
        // opened again.
        Drive.settle(1500);
        assertNull(LaunchTest.started().peekNextStartedActivity());
    }

    @Test
    public void homeShowsCampaignBannerWhenBackFromAd() {
        ContentActivity content = home.get();
        assertTrue(Drive.until(() -> LaunchTest.homeShown(content), 15000));
        // Home is paused while the ad is in front and resumed after it closes; the banner check
        // runs on that resume.
        home.pause();
        CommercialActivity ad = open(CommercialActivity.class).get();
        ad.findViewById(R.id.close).performClick();
        assertTrue(ad.isFinishing());
        home.resume();
        View banner = content.findViewById(R.id.campaignBanner);
        assertTrue(Drive.until(() -> banner.getVisibility() == View.VISIBLE, 15000));
        // This tap is expected to start ACTION_VIEW for the campaign page.
        banner.performClick(); // home has no banner of its own: the "other" one, for the browser
        Intent browser = LaunchTest.started().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Drive.server().base() + "page/campaign", browser.getDataString());

        // A banner reply without category banners: no banner.
        App.getDataHolder().setCommercial(new GetCommercialResponse("{\"id\":\"b3\",\"banner\":{\"small\":\"img/strip_small.png\"}}"));
        home.pause();
        home.resume();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
