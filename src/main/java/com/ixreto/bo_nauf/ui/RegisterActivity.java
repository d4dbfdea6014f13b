/*
 * Shows a deprecated entry screen offering three choices: register, log in, or skip. Text fetched
 * through Requester arrives in getResponse and is rendered as HTML in a text view. Each choice
 * finishes this screen and opens the next one through openActivity, and skipping also stores a
 * flag in the user preferences.
 */
package com.ixreto.bo_nauf.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.network.request.RequesterCallback;

@Deprecated
public class RegisterActivity extends BaseActivity implements RequesterCallback {

    private TextView textData;
    private Button register, login, skip_btn;

    /**
     * Loader hooks from BaseActivity are left empty; this screen gets its data through the
     * Requester callback instead.
     */
    @Override
    protected void loadData(int id, String actionId) {

    }

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String json) {

    }

    @Override
    public void navigateBack() {

    }

    @Override
    public void openMenu() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_main);
        hideButton();
        getFlyingCarpetActionBar().setNavBtnVisibility(false);
        // Requests the text for the key below; the reply arrives in getResponse.
        Requester.getInstance().getTexts(getApplicationContext(), "cnt_memebrterm", "json", this);
        textData = findViewById(R.id.textBecomeUser);
        register = findViewById(R.id.register);
        login = findViewById(R.id.login);
        skip_btn = findViewById(R.id.skip_btn);
        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores skip=true in the preferences file named by SplashActivity.USER_PREFS;
                // apply writes it in the background.
                SharedPreferences.Editor pref = getSharedPreferences(SplashActivity.USER_PREFS, MODE_PRIVATE).edit();
                pref.putBoolean("skip", true);
                pref.apply();
                Intent intent = new Intent(RegisterActivity.this, ContentActivity.class);
                openActivity(intent);
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, RegisterTab.class);
                // RegisterTab opens on page 1, the registration form, for register, and on page 0,
                // the login form, for login.
                intent.putExtra("tab", 1);
                openActivity(intent);

            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, RegisterTab.class);
                intent.putExtra("tab", 0);
                openActivity(intent);
            }
        });

    }

    /**
     * A null reply is ignored; any other reply is parsed as HTML and shown in textData.
     */
    @Override
    public void getResponse(String response) {
        Log.e("", "" + response);
        if (response != null) {
            Log.e("", "" + response);
            textData.setText(Html.fromHtml(response));
        }
    }

    /**
     * Lets App add its clear flags to the intent, finishes this screen and then starts the next
     * one with a slide animation.
     */
    private void openActivity(Intent intent) {
        App.getInstance().addIntentClearFlags(intent);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void finishAuthentication() {

    }
}
