/*
 * Holds a push token registration for one user and application and turns it into a JSON body with
 * Gson; getURL joins the push base URL, the AddToken action and the current user's details.
 */
package com.ixreto.bo_nauf.network.gcm.request;

import com.ixreto.bo_nauf.utils.UserManagment;
import com.google.gson.Gson;

public class AddTokenRequest extends TrioSoftBaseRequest<AddApplicationRequest> {


    private static final String ACTION = "AddToken";
    private String ApplicationUID;
    private String Token;
    private String UserUID;
    private int TokenType;

    public AddTokenRequest(String applicationUID, String token, String userUID, int tokenType) {
        ApplicationUID = applicationUID;
        Token = token;
        UserUID = userUID;
        TokenType = tokenType;
    }

    /**
     * Leaves every string null and TokenType at 0; Gson omits the null strings from the body, but
     * TokenType is always written.
     */
    public AddTokenRequest() {
    }

    @Override
    public AddApplicationRequest fromJson(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, AddTokenRequest.class);
    }

    @Override
    public String getURL() {
        return getBaseUrl() + ACTION + UserManagment.getInstance().getUserDetails();
    }
}
