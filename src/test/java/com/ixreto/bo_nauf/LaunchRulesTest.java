/*
 * Checks launch rules without Drive or the server. It covers the return codes of
 * SplashActivity.VersionCompare, the coupon and banner ids App remembers, App's push flag, and
 * which ImageObj size App picks for a given screen width.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixreto.bo_nauf.network.responce.dto.ImageObj;
import com.ixreto.bo_nauf.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the launch rests on: version order, the once-only coupon and ad, the image size for the screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

    @Test
    public void versionCompareTellsWhichIsNewer() {
        // Built but not set up, since VersionCompare is called without the activity being created.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // The asserts show the return codes: 0 when equal, 1 when the first is newer, 2 when the
        // second is newer, and -1 when either side cannot be compared.
        assertEquals(0, splash.VersionCompare("1.0.1", "1.0.1"));
        assertEquals(0, splash.VersionCompare("1.0", "1.0.0")); // missing parts count as 0
        assertEquals(2, splash.VersionCompare("1.0.1", "1.0.2")); // server newer
        assertEquals(1, splash.VersionCompare("1.0.1", "1.0")); // app newer
        assertEquals(1, splash.VersionCompare("1.10", "1.9")); // numbers, not text
        assertEquals(2, splash.VersionCompare("1.0a", "1.0b")); // letters by alphabet place
        assertEquals(1, splash.VersionCompare("1.0.1b", "1.0.1"));
        assertEquals(-1, splash.VersionCompare("1.0.1", "1.0-beta"));
        assertEquals(-1, splash.VersionCompare("1.0.1", null));
    }

    @Test
    public void couponAndAdAreRememberedByTheirIds() {
        // A coupon id shows until it is saved, and saving one id does not hide another.
        assertTrue(App.isShowCoupon("12"));
        App.saveCouponId("12");
        assertFalse(App.isShowCoupon("12"));
        assertTrue(App.isShowCoupon("13"));

        assertFalse(App.hasBannerId("b1"));
        App.saveUpdateBannerId("b1", false); // a show-once ad has been seen
        assertTrue(App.hasBannerId("b1"));
        assertFalse(App.hasBannerId("b2"));
        App.saveUpdateBannerId("b1", true); // the ad may show every time
        assertFalse(App.hasBannerId("b1"));

        assertTrue(App.isPushNotificationEnable());
        App.setPushNotificationEnable(false);
        assertFalse(App.isPushNotificationEnable());
    }

    @Test
    public void imageSizeFollowsScreenWidth() {
        ImageObj img = new ImageObj("s", "m", "l", "xl");
        // Pairs of width in dp and expected size: 640 gives s, 641 and 750 give m, 751 and 1080
        // give l, and 1250 and 1251 give xl.
        String[][] cases = {{"640", "s"}, {"641", "m"}, {"750", "m"}, {"751", "l"}, {"1080", "l"},
                {"1250", "xl"}, {"1251", "xl"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers("w" + c[0] + "dp-h2000dp-mdpi");
            // The new qualifiers apply to a newly built activity, from which App records the
            // screen size that getImage then reads.
            App.getInstance().initScreenSize(Robolectric.buildActivity(Activity.class).setup().get());
            assertEquals(c[0], c[1], img.getImage());
        }
        assertNull(new ImageObj("s", null, null, null).getImage()); // valid, but nothing for this screen
        assertTrue(new ImageObj("s", null, null, null).isValid());
        // Null and empty urls alone make an ImageObj invalid, whereas a single non-empty url is
        // enough for it to be valid.
        assertFalse(new ImageObj(null, "", null, "").isValid());
    }
}
