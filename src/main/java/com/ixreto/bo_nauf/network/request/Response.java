package com.ixreto.bo_nauf.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of facebookLogin, registerMember and loginMember: {"cstID", "name", "seed"}. An error
 * reply leaves all three null.
 */
public class Response {

    @SerializedName("cstID")
    private String castId;
    private String name;
    private String seed;

    public String getCastId() {
        return castId;
    }

    public String getName() {
        return name;
    }

    public String getSeed() {
        return seed;
    }
}
