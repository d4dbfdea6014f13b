/*
 * Builds the banner endpoint from the base URL. toJson writes only the inherited resolution, which
 * the no-argument constructor sets to 0, giving {"resolution":0}.
 */
package com.ixreto.bo_nauf.network.request;

import com.google.gson.Gson;

public class GetCommercialRequest extends BaseRequest<GetCommercialRequest> {

    private static final String BANNER = "banner";

    @Override
    public GetCommercialRequest fromJson(String json) {
        return null;
    }

    @Override
    public String getURL() {
        return getBaseUrl() + BANNER;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, GetCommercialRequest.class);
    }
}
