/*
 * Holds one coupon reply: body, code, link, coupon id, amount and an int popup flag, all readable
 * and writable. Gson fills it from JSON by field name. Instances can also be built from parts,
 * copied from another coupon, or made with the empty default, and CouponsList keeps a shared list
 * of them.
 */
package com.ixreto.bo_nauf.network.responce;

import com.google.gson.Gson;

public class GetCouponResponse extends  BaseResponce<GetCouponResponse>{
    private String body;
    private String code;
    private String link;
    private String couponID;
    private String amount;
    private int popupFlag;

    /**
     * Gson builds through this, so fields missing from the JSON stay empty strings and popupFlag
     * stays 0 rather than null.
     */
    public GetCouponResponse(){this("", "", "", "", "" , 0);}

    /**
     * fromJson uses no state of this object, so parsing inside the constructor works; the result's
     * fields are copied in.
     */
    public GetCouponResponse(String json) {
        GetCouponResponse response = fromJson(json);
        this.body = response.body;
        this.code = response.code;
        this.link = response.link;
        this.couponID = response.couponID;
        this.amount = response.amount;
        this.popupFlag = response.popupFlag;

    }
    /**
     * Passes code before body to match the six-argument constructor's order, which differs from
     * the order the fields are declared in.
     */
    public GetCouponResponse(GetCouponResponse response) {
        this(response.code, response.body, response.link, response.couponID, response.amount, response.popupFlag);
    }

    public GetCouponResponse(String code, String body, String link, String couponID, String amount , int popupFlag) {
        this.body = body;
        this.code = code;
        this.link = link;
        this.couponID = couponID;
        this.amount = amount;
        this.popupFlag = popupFlag;
    }

    @Override
    public GetCouponResponse fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GetCouponResponse.class);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getPopupFlag() {
        return popupFlag;
    }

    public void setPopupFlag(int popupFlag) {
        this.popupFlag = popupFlag;
    }

    @Override
    public String toJson() {
        return null;
    }
}
