/*
 * Requests data for one package by id, sending both the id and the inherited resolution as query
 * parameters.
 */
package com.ixreto.bo_nauf.network.request;

import com.google.gson.Gson;

public class GetPackageDataRequest extends BaseRequest<GetPackageDataRequest> {

    private static final String GET_PACKAGE_DATA = "getPackageData";
    private String id;

    /**
     * Uses an empty id and resolution 0, so the URL ends in id=&resolution=0.
     */
    public GetPackageDataRequest() {
        this("");
    }

    public GetPackageDataRequest(String id) {
        this.id = id;
    }

    public GetPackageDataRequest(String id, int resolution) {
        super(resolution);
        this.id = id;
    }

    @Override
    public GetPackageDataRequest fromJson(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, GetPackageDataRequest.class);
    }

    @Override
    public String getURL() {
        // For id 42 and resolution 2 this yields getPackageData/?id=42&resolution=2 after the base
        // URL; the id is inserted as given.
        return getBaseUrl() + GET_PACKAGE_DATA + "/?" + "id" + "=" + id + "&" + "resolution" + "=" + getResolution() + getTimeoutVar();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
