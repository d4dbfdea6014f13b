/*
 * Builds the lockTime query, which reports this device's OS release, manufacturer and model, and
 * the app version.
 */
package com.ixreto.bo_nauf.network.request;

import android.os.Build;

import com.google.gson.Gson;

public class GetLockerRequest extends BaseRequest<GetLockerRequest> {

    private static final String LOCK = "lockTime";

    @Override
    public GetLockerRequest fromJson(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, GetLockerRequest.class);
    }

    @Override
    public String getURL() {
        // The outside production constant is used directly, so the bonauf.requester.base property
        // does not change this URL.
        return BASE_OUTSIDE_PRODUCTION + getExtraUrl();
    }

    /**
     * For example, release 10 on a device with manufacturer M and model X1 gives
     * lockTime?android_version=10&device_model=MX1&app_ver=1.0.1; manufacturer and model are
     * joined without a separator.
     */
    private String getExtraUrl() {
        return LOCK + "?" +
                "android_version" + "=" +
                getOsVersion() + "&" +
                "device_model" + "=" +
                getDeviceModel() + "&" +
                "app_ver" + "=" +
                getAppVersion();
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceModel() {
        return Build.MANUFACTURER + Build.MODEL;
    }

    private String getAppVersion() {
        return "1.0.1";
    }
}
