/*
 * Mutable holder for the pieces of one HTTP request: a HttpRequest.HttpRequestListener, the target
 * Uri, a verb code, a parameter Bundle, an Activity and a request code. The four-argument
 * constructor fills listener, params, Uri and verb through the setters, leaving activity null and
 * requestCode 0 until their setters are called; the empty constructor leaves every field at its
 * default.
 */
package com.ixreto.bo_nauf.network;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

public class RequestMessage {
    private HttpRequest.HttpRequestListener calback;
    private Uri url;
    private int httpVerb;
    private Bundle requestParams;
    private Activity activity;
    /**
     * Stays 0 unless setRequestCode is called, the same value RequestCode uses for ERROR.
     */
    private int requestCode;

    public RequestMessage(){

    }

    public RequestMessage(HttpRequest.HttpRequestListener calback,
                          Bundle requestParams,
                          Uri url,
                          int httpVerb) {
        this.setUrl(url);
        this.setCalback(calback);
        this.setHttpVerb(httpVerb);
        this.setRequestParams(requestParams);
    }

    public HttpRequest.HttpRequestListener getCalback() {
        return calback;
    }

    public void setCalback(HttpRequest.HttpRequestListener calback) {
        this.calback = calback;
    }

    public Bundle getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Bundle requestParams) {
        this.requestParams = requestParams;
    }

    public int getHttpVerb() {
        return httpVerb;
    }

    public void setHttpVerb(int httpVerb) {
        this.httpVerb = httpVerb;
    }

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
