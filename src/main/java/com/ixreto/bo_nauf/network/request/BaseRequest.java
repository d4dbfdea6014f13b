/*
 * Common base for the app's API requests. It keeps a resolution value, supplies the base URL, and
 * supplies an optional suffix that subclasses add to the end of their URLs.
 */
package com.ixreto.bo_nauf.network.request;

import com.ixreto.bo_nauf.network.JsonParselable;

public abstract class BaseRequest<E> implements JsonParselable<E> {

    public static String BASE_INSIDE_PRODUCTION = "https://internal.example/api/app/";
    public static String BASE_OUTSIDE_PRODUCTION = "https://app.example/api/";
    private static String BASE_URL_DEVELOP = "http://app.example/develop/api/";
    private int resolution;

    public BaseRequest() {
        this(0);
    }

    public BaseRequest(int res) {
        setResolution(res);
    }

    public static String getBaseUrl() {
        // Reads the bonauf.requester.base system property on every call, defaulting to the outside
        // production address.
        return System.getProperty("bonauf.requester.base", BASE_OUTSIDE_PRODUCTION);
    }

    /**
     * The empty string here means URLs that append this suffix are unchanged unless a subclass
     * overrides it.
     */
    protected String getTimeoutVar() {
        return "";
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public abstract String getURL();


}
