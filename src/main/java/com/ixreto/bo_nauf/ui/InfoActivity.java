/*
 * Screen that fetches a text from the server through Requester and shows it as HTML in a text
 * view; the navigation, data-loading and loader hooks from the base class are left empty.
 */
package com.ixreto.bo_nauf.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.network.request.RequesterCallback;

public class InfoActivity extends BaseActivity implements RequesterCallback {

    private TextView textData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        hideButton();
        textData = findViewById(R.id.using_coupons);
        // Asks for cnt_coupon in json format; the reply comes back through getResponse because
        // this activity is the callback.
        Requester.getInstance().getTexts(getApplicationContext(),"cnt_coupon","json",this);
    }

    @Override
    public void openMenu() {}

    @Override
    public void navigateBack() {}

    @Override
    protected void loadData(int loaderId, String sdid) {}

    @Override
    public void getResponse(String response) {

        Log.e("", "" + response);
        // A null reply leaves the text view as the layout set it; otherwise the string is parsed
        // as HTML markup.
        if (response != null){
            Log.e("", "" + response);
            textData.setText(Html.fromHtml(response));

        }
    }

    @Override
    public void finishAuthentication() {}

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String data) {}

}
