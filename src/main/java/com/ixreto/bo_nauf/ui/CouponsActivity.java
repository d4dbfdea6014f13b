/*
 * Shows the coupons held in the CouponsList singleton and refreshes them on pull-down. It builds
 * its own action bar from flying_carpet_action_bar, hiding the menu icon and closing the screen
 * with a slide animation when the navigate icon is tapped. A refresh waits one second, requests
 * coupons for the stored cstID through Requester and parses the JSON array with Gson. It then
 * replaces the singleton list's contents and sets a new adapter. The activity's own
 * RequesterCallback methods are not the ones used for that request.
 */
package com.ixreto.bo_nauf.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.network.request.RequesterCallback;
import com.ixreto.bo_nauf.network.responce.CouponsList;
import com.ixreto.bo_nauf.network.responce.GetCouponResponse;
import com.ixreto.bo_nauf.ui.adapters.CouponsAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponsActivity extends FragmentActivity implements RequesterCallback {

    /**
     * Both this field and activity point at this activity, for use inside the anonymous classes
     * below where this means something else.
     */
    private Context mContext;

    private Activity activity;
    private CouponsAdapter adapter;
    private ListView couponsList;
    private SwipeRefreshLayout pullRefreshLayout;
    /**
     * Created once in onCreate and reused by every refresh.
     */
    private Gson gson;
    /***************************
     * START POINT
     ***************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        setContentView(R.layout.coupons_activity);
        this.mContext = this;
        this.activity = this;
        /**
         * ACTION BAR
         */
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated directly rather than through FlyingCarpetActionBar, so none of BaseActivity's
        // bar wiring applies here.
        View v = inflator.inflate(R.layout.flying_carpet_action_bar, null);

        //set up custom views in the custom ActionBar
        ImageView titleIV = v.findViewById(R.id.action_bar_menu_icon_iv);
        ImageView navigateIV = v.findViewById(R.id.action_bar_navigate_icon_iv);
        //set desired listeners to the views
        titleIV.setVisibility(View.INVISIBLE);
        navigateIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the slide-out animation replaces the default
                // transition.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        /**
         * COMPONENTS
         */

        couponsList = findViewById(R.id.listOfCoupons);
        // The adapter gets the singleton's list object itself, the same one each refresh clears
        // and refills.
        adapter = new CouponsAdapter(this, R.layout.item_coupons_list, getSupportFragmentManager(), CouponsList.getInstance().getCouponsList(), activity);
        couponsList.setAdapter(adapter);
        pullRefreshLayout = findViewById(R.id.content_pull_to_refresh2);
        pullRefreshLayout.setEnabled(true);
        pullRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            private boolean isRefreshing;

            @Override
            public void onRefresh() {
                isRefreshing = true;
                // new Handler() binds to the main looper here, so the request starts on the main
                // thread one second after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sharedPrefs = getSharedPreferences(SplashActivity.USER_PREFS, MODE_PRIVATE);
                        // Empty string when SplashActivity's prefs hold no cstID; it is sent as
                        // is.
                        String cstID = sharedPrefs.getString("cstID", "");
                        Requester.getInstance().getCoupons(CouponsActivity.this, cstID, new RequesterCallback() {
                            @Override
                            public void getResponse(String responce) {
                                Log.e("", "RESPONSE" + responce);

                                ArrayList<GetCouponResponse> couponsObjects = new ArrayList<>();
                                GetCouponResponse coupon = new GetCouponResponse();
                                try {
                                    // Expects a top-level JSON array and maps each element to
                                    // GetCouponResponse. The shared list is touched only after the
                                    // whole array is parsed, so a JSONException keeps the old
                                    // coupons.
                                    JSONArray couponsArray = new JSONArray(responce);
                                    for (int i = 0; i < couponsArray.length(); i++) {
                                        coupon = gson.fromJson(couponsArray.get(i).toString(), GetCouponResponse.class);
                                        couponsObjects.add(coupon);
                                    }

                                    /**
                                     * if cupons saved
                                     */
                                    if (CouponsList.getInstance().getCouponsList() != null) {
                                        // The contents are replaced in place, so every holder of
                                        // this list sees the new coupons.
                                        CouponsList.getInstance().getCouponsList().clear();
                                    }
                                    CouponsList.getInstance().getCouponsList().addAll(couponsObjects);
                                    adapter = new CouponsAdapter(mContext, R.layout.item_coupons_list, getSupportFragmentManager(), CouponsList.getInstance().getCouponsList(), activity);
                                    couponsList.setAdapter(adapter);
                                } catch (JSONException e) {
                                }
                                // Outside the try, so the spinner stops whether parsing succeeded
                                // or threw.
                                pullRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void finishAuthentication() {

                            }
                        });
                    }
                }, 1000);
            }
        });
    }


    @Override
    public void getResponse(String responce) {
        // Writes any non-null raw response into textData. The refresh above uses its own callback
        // instead.
        Log.e("", "" + responce);
        if (responce != null) {
            textData.setText(responce);
        }
    }

    @Override
    public void finishAuthentication() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation applies to the closing transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private TextView textData;
}
