package com.ixreto.bo_nauf.network.responce;

import java.util.ArrayList;

/**
 * Lazily created on first getInstance call.
 */
public class CouponsList {
    private static CouponsList mInstance;
    private ArrayList<GetCouponResponse> couponsList;

    public CouponsList(){
        couponsList = new ArrayList<>();
    }

    public static CouponsList getInstance(){
        if (mInstance == null ){
            mInstance = new CouponsList();
        }
       return mInstance;
    }

    public ArrayList<GetCouponResponse> getCouponsList() {
        return couponsList;
    }

    /**
     * Empties the current list before swapping, so a list earlier returned by getCouponsList is
     * cleared too, unless the same list is passed back.
     */
    public void setCouponsList(ArrayList<GetCouponResponse> couponsList) {
        if(this.couponsList != null && this.couponsList != couponsList)
            this.couponsList.clear();
        this.couponsList = couponsList;
    }
}
