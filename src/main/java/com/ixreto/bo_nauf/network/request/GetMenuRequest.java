/*
 * Builds the getMenu endpoint and carries a resolution, which reaches only the JSON body from
 * toJson and not the URL.
 */
package com.ixreto.bo_nauf.network.request;

import com.google.gson.Gson;

import java.io.Serializable;

public class GetMenuRequest extends BaseRequest<GetMenuRequest> implements Serializable {

    /**
     * resolution lives in BaseRequest, which is not Serializable. Java serialization therefore
     * does not write it, and on read BaseRequest's no-argument constructor runs and sets it to 0.
     */
    private static final long serialVersionUID = 3213153978008829427L;

    private static final String GET_MENU = "getMenu";

    public GetMenuRequest(int res) {
        super(res);
    }


    @Override
    public GetMenuRequest fromJson(String json) {


        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, GetMenuRequest.class);
    }

    @Override
    public String getURL() {
        return getBaseUrl() + GET_MENU;
    }


}
