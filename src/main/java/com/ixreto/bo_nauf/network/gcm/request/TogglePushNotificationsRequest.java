/*
 * Describes a request to switch push notifications on or off for one token, user and application.
 * Gson writes the four fields under their own names to form the body, and getURL appends the
 * TogglePushNotifications action and the current user's details to the push base URL. The setters
 * let one instance be changed and serialized again with toJson.
 */
package com.ixreto.bo_nauf.network.gcm.request;

import com.ixreto.bo_nauf.utils.UserManagment;
import com.google.gson.Gson;

public class TogglePushNotificationsRequest extends TrioSoftBaseRequest<TogglePushNotificationsRequest> {


    private static final String ACTION = "TogglePushNotifications";

    private String ApplicationUID;
    /**
     * As a primitive this is always present in the JSON as true or false, while the string fields
     * are left out by Gson when null.
     */
    private boolean PushNotificationsEnabled;
    private String Token;
    private String UserUID;

    public TogglePushNotificationsRequest(String applicationUID, boolean pushNotificationsEnabled, String token, String userUID) {
        ApplicationUID = applicationUID;
        PushNotificationsEnabled = pushNotificationsEnabled;
        Token = token;
        UserUID = userUID;
    }

    @Override
    public TogglePushNotificationsRequest fromJson(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, TogglePushNotificationsRequest.class);
    }


    @Override
    public String getURL() {
        return getBaseUrl() + ACTION + UserManagment.getInstance().getUserDetails();
    }

    public String getApplicationUID() {
        return ApplicationUID;
    }

    public void setApplicationUID(String applicationUID) {
        ApplicationUID = applicationUID;
    }

    public boolean isPushNotificationsEnabled() {
        return PushNotificationsEnabled;
    }

    public void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
        PushNotificationsEnabled = pushNotificationsEnabled;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getUserUID() {
        return UserUID;
    }

    public void setUserUID(String userUID) {
        UserUID = userUID;
    }
}
