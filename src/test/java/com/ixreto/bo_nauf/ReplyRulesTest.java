/*
 * Plain JUnit with no Robolectric. Server reply JSON is parsed through the response classes to
 * check lock times in both units, null for missing banner parts, and a coupon list that stays
 * filled when set back to itself. App.getPriceChar is checked for turning euro entities into the
 * euro sign.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixreto.bo_nauf.network.responce.CouponsList;
import com.ixreto.bo_nauf.network.responce.GetCommercialResponce;
import com.ixreto.bo_nauf.network.responce.GetCommercialResponse;
import com.ixreto.bo_nauf.network.responce.GetCouponResponse;
import com.ixreto.bo_nauf.ui.CommercialActivity;
import com.ixreto.bo_nauf.network.responce.GetLockerResponse;
import com.ixreto.bo_nauf.network.responce.GetLockerResponse.eTimeType;

import org.junit.Test;

/** Plain rules of the server's replies: lock times and their units, prices' euro sign. */
public class ReplyRulesTest {

    @Test
    public void lockTimesKeepTheirUnits() {
        GetLockerResponse locker = new GetLockerResponse("{\"versions\":{\"android\":{\"version\":\"1.0.2\",\"force\":true}},"
                + "\"lock\":true,\"remainingTime\":90,\"nextLock\":5000,\"extraTime\":true,\"title\":\"t\",\"description\":\"d\"}");
        assertTrue(locker.isNeedToShowLocker());
        assertEquals(90, locker.getRemainingTime(eTimeType.SECONDS));
        // remainingTime is 90 seconds, scaled by 1000 for MILLISECONDS to 90 000.
        assertEquals(90_000, locker.getRemainingTime(eTimeType.MILLISECONDS));
        assertEquals(5000, locker.getNextLock()); // milliseconds as sent
        assertEquals("1.0.2", locker.getVersions().getAndroid().getVersion());
        assertTrue(locker.getVersions().getAndroid().getForce());
    }

    @Test
    public void partsMissingFromBannerRepliesGiveNull() {
        assertNull(new GetCommercialResponse("{\"id\":\"b1\"}").getBannersByCategory("sales"));
        // A missing target gives null, while "open_browser" maps to BROWSER.
        assertNull(new GetCommercialResponce("{}").getTarget());
        assertEquals(CommercialActivity.eTarget.BROWSER, new GetCommercialResponce("{\"target\":\"open_browser\"}").getTarget());
    }

    @Test
    public void couponsSetBackStayKept() {
        CouponsList coupons = new CouponsList();
        coupons.getCouponsList().add(new GetCouponResponse());
        // Setting the list back to its own instance must not clear it.
        coupons.setCouponsList(coupons.getCouponsList());
        assertEquals(1, coupons.getCouponsList().size());
    }

    @Test
    public void priceGetsTheEuroSign() {
        assertEquals("\u20AC299", App.getPriceChar("&euro;299"));
        assertEquals("9,90\u20AC", App.getPriceChar("9,90&#8364;"));
        assertEquals("\u20AC5", App.getPriceChar("&#x20AC;5"));
        // The escaped character before 7 is also replaced by the euro sign, as asserted.
        assertEquals("\u20AC7", App.getPriceChar("\u00c47"));
        assertEquals("\u20AC1-\u20AC2", App.getPriceChar("&euro;1-&euro;2")); // every occurrence
        assertEquals("&euro;1 \u20AC2", App.getPriceChar("&euro;1 &#8364;2")); // only one kind, checked from the last
        // Other currency signs pass through unchanged.
        assertEquals("\u20AA1,990", App.getPriceChar("\u20AA1,990"));
    }
}
