/*
 * Holds the integer status from a push service reply. The JSON constructor parses the text with
 * Gson into a second instance and keeps only that instance's status, which is then read through
 * getResponseStatus.
 */
package com.ixreto.bo_nauf.network.gcm.response;

import com.google.gson.Gson;

public class TrioSoftBaseResponse {

    protected int ResponseStatus;

    public TrioSoftBaseResponse() {
    }

    public TrioSoftBaseResponse fromJson(String json) {
        return new Gson().fromJson(json, TrioSoftBaseResponse.class);
    }

    public TrioSoftBaseResponse(String json) {
        ResponseStatus = fromJson(json).getResponseStatus();
    }

    public int getResponseStatus() {
        return ResponseStatus;
    }

    public void setResponseStatus(int responseStatus) {
        ResponseStatus = responseStatus;
    }


}
