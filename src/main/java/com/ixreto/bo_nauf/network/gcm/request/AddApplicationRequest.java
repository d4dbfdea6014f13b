/*
 * Holds the fields for registering an application with the push service. Gson turns the object
 * into the request body in toJson, and getURL appends the AddApplication action and the current
 * user's details to the push base URL.
 */
package com.ixreto.bo_nauf.network.gcm.request;

import com.ixreto.bo_nauf.utils.UserManagment;
import com.google.gson.Gson;

public class AddApplicationRequest extends TrioSoftBaseRequest<AddApplicationRequest> {

    private static final String ACTION = "AddApplication";

    /**
     * Gson uses field names as JSON keys by default, so these capitalised names are the keys in
     * the body; the static ACTION is not serialized.
     */
    private String ApplicationName;
    private String GoogleAPIKey;
    /**
     * Both iOS fields start as null, and Gson leaves null fields out of its output by default, so
     * they are absent from the body unless something assigns them.
     */
    private String IOSCertificateFilePassword = null;
    private int[] IOSCertificateFileData = null;

    public AddApplicationRequest(String application, String googleApiKey) {
        ApplicationName = application;
        GoogleAPIKey = googleApiKey;
    }

    @Override
    public String getURL() {
        return getBaseUrl() + ACTION + UserManagment.getInstance().getUserDetails();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, AddApplicationRequest.class);
    }

    @Override
    public AddApplicationRequest fromJson(String json) {
        return null;
    }

    public String getApplicationName() {
        return ApplicationName;
    }

    public void setApplicationName(String applicationName) {
        ApplicationName = applicationName;
    }

    public String getGoogleAPIKey() {
        return GoogleAPIKey;
    }

    public void setGoogleAPIKey(String googleAPIKey) {
        GoogleAPIKey = googleAPIKey;
    }
}
