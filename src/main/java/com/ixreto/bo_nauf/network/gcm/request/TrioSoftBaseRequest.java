/*
 * Base for push requests; getBaseUrl reads the bonauf.push.base system property on every call and
 * falls back to the built-in address.
 */
package com.ixreto.bo_nauf.network.gcm.request;

import com.ixreto.bo_nauf.network.JsonParselable;

public abstract class TrioSoftBaseRequest<E> implements JsonParselable<E> {

    private static final String BASE_URL = "https://203.0.113.10/PushRestService.svc/";

    protected String getBaseUrl() {
        return System.getProperty("bonauf.push.base", BASE_URL);
    }


    public abstract String getURL();
}
