/*
 * Narrows the packages request to one category. It reuses the getPackages action and adds the
 * category id as a query parameter, while the inherited resolution reaches only the JSON body.
 */
package com.ixreto.bo_nauf.network.request;

import com.google.gson.Gson;

public class GetPackagesByCategoryRequest extends GetPackagesRequest {

    private static final String ACTION = "getPackages";
    private String id;

    public GetPackagesByCategoryRequest(String id, int res) {
        super(res);
        this.id = id;
    }

    @Override
    public GetPackagesByCategoryRequest fromJson(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, GetPackagesByCategoryRequest.class);
    }

    @Override
    public String getURL() {
        // For id 7 this is getPackages?id=7 after the base URL, followed by the timeout suffix.
        return getBaseUrl() + ACTION + "?" + "id" + "=" + id + getTimeoutVar();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
