/*
 * Parses the push service's reply to a token registration with Gson; the JSON constructor parses
 * into a temporary instance and copies the notification flag and the inherited status code into
 * this one.
 */
package com.ixreto.bo_nauf.network.gcm.response;

import com.google.gson.Gson;

public class AddTokenResponse extends TrioSoftBaseResponse {


    private boolean PushNotificationsEnabled;


    public AddTokenResponse() {
    }

    public AddTokenResponse(String json) {
        AddTokenResponse addTokenResponse = fromJson(json);
        PushNotificationsEnabled = addTokenResponse.PushNotificationsEnabled;
        ResponseStatus = addTokenResponse.ResponseStatus;
    }

    @Override
    public AddTokenResponse fromJson(String json) {
        return new Gson().fromJson(json, AddTokenResponse.class);
    }
}
