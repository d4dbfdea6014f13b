/*
 * Builds the getCoupon endpoint from the base URL, the action and the timeout suffix, which is
 * empty unless overridden. toJson writes only the inherited resolution, 0 by default.
 */
package com.ixreto.bo_nauf.network.request;

import com.google.gson.Gson;

public class GetCouponRequest extends BaseRequest<GetCouponRequest> {

    private static final String GET_COUPON = "getCoupon";

    @Override
    public GetCouponRequest fromJson(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, GetCouponRequest.class);
    }

    @Override
    public String getURL() {
        return getBaseUrl() + GET_COUPON + getTimeoutVar();
    }
}
