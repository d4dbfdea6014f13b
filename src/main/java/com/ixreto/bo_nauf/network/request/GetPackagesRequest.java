/*
 * Builds the unfiltered getPackages endpoint. The resolution passed to the constructor, or 0 from
 * the no-argument one, appears only in the JSON body from toJson.
 */
package com.ixreto.bo_nauf.network.request;

import com.google.gson.Gson;

public class GetPackagesRequest extends BaseRequest<GetPackagesRequest> {

    private static final String GET_PACKAGES = "getPackages";

    public GetPackagesRequest(int res) {
        super(res);
    }

    public GetPackagesRequest() {
    }

    @Override
    public GetPackagesRequest fromJson(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, GetPackagesRequest.class);
    }

    @Override
    public String getURL() {
        return getBaseUrl() + GET_PACKAGES;
    }
}
