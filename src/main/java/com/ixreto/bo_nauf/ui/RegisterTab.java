/*
 * Runs a deprecated two-page sign-in screen: a ViewPager holds a login form at page 0 and a
 * registration form at page 1, and a pair of header tabs is restyled to match the page shown. The
 * adapter hands this activity to both forms as their click listener, so form buttons land in
 * onClick, which validates the form and sends a login or register call through Requester. Facebook
 * login goes through LoginManager, then a Graph request for the user's profile, then
 * Requester.facebookLogin. Each call reports to getResponse, which records whether the reply held
 * an error, and finishAuthentication opens ContentActivity only when it did not.
 */
package com.ixreto.bo_nauf.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.network.request.RequesterCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RegisterTab extends BaseActivity implements View.OnClickListener, RequesterCallback {

    private RelativeLayout joinLayout, loginLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TextView join, login;
    /**
     * Page to open first, from the "tab" extra; stays 0 when the intent has no extras.
     */
    private int tab;
    /**
     * Shown while a login or registration call runs and dismissed in getResponse.
     */
    private ProgressDialog progress;
    private ImageView joinImageView, loginImageView;
    private View joinSelector, loginSelector;
    /**
     * Receives Facebook login results through onActivityResult and passes them to the callback
     * registered in facebookLogin.
     */
    private CallbackManager callbackManager;
    /**
     * Holds this activity so the anonymous Facebook callbacks can hand it to Requester.
     */
    private RequesterCallback callback;
    /**
     * Set by getResponse and read by finishAuthentication; true means the latest reply contained
     * "error".
     */
    private boolean error = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Bundle bundle = getIntent().getExtras();
        callback = this;
        callbackManager = CallbackManager.Factory.create();
        join = findViewById(R.id.tv_join);
        login = findViewById(R.id.tv_login);
        joinLayout = findViewById(R.id.layout_join);
        loginLayout = findViewById(R.id.layout_login);
        joinImageView = findViewById(R.id.img_edit);
        loginImageView = findViewById(R.id.img_profile);
        joinSelector = findViewById(R.id.join_selector);
        loginSelector = findViewById(R.id.login_selector);
        getFlyingCarpetActionBar().setNavBtnVisibility(true);
        // Without extras the header is not styled here; it gets styled on the first page change or
        // header click.
        if (bundle != null) {
            tab = bundle.getInt("tab");
            setTabProperties(tab);
        }
        hideButton();
        viewPager = findViewById(R.id.pager);

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), this, this);

        viewPager.setAdapter(adapter);
        // ViewPager clamps the item into 0..1, but setTabProperties above changes nothing for a
        // value outside that range, such as 2.
        viewPager.setCurrentItem(tab);

        // Keeps the header in step when the user swipes between pages.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabProperties(position);
            }
        });
        // The join header opens page 1 and the login header opens page 0, matching the positions
        // setTabProperties styles.
        joinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                setTabProperties(1);
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                setTabProperties(0);
            }
        });
    }

    /**
     * Position 0 marks the login tab: blue profile icon, orange login label and join selector
     * shown; position 1 marks the join tab the other way round. Any other position leaves the
     * header as it is.
     */
    public void setTabProperties(int position) {
        switch (position) {
            case 0:
                joinImageView.setImageResource(R.drawable.edit_black);
                loginImageView.setImageResource(R.drawable.profile_blue);
                joinSelector.setVisibility(View.VISIBLE);
                loginSelector.setVisibility(View.INVISIBLE);
                joinLayout.setBackgroundResource(R.color.light_gray);
                loginLayout.setBackgroundColor(Color.WHITE);
                login.setTextColor(getResources().getColor(R.color.orange));
                join.setTextColor(Color.BLACK);
                break;
            case 1:
                joinImageView.setImageResource(R.drawable.edit_blue);
                loginImageView.setImageResource(R.drawable.profile_black);
                joinSelector.setVisibility(View.INVISIBLE);
                loginSelector.setVisibility(View.VISIBLE);
                joinLayout.setBackgroundColor(Color.WHITE);
                loginLayout.setBackgroundResource(R.color.light_gray);
                join.setTextColor(getResources().getColor(R.color.orange));
                login.setTextColor(Color.BLACK);
                break;
        }

    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what lets the Facebook SDK deliver the login outcome to the
        // callback registered in facebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the login callback first, then starts login asking for the email read permission.
     */
    private void facebookLogin() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // A null profile result is dropped, so Requester is not called and no
                        // reply reaches getResponse.
                        if (jsonObject == null)
                            return;
                        Log.d("Register", "Response: " + jsonObject.toString());
                        Requester.getInstance().facebookLogin(getApplicationContext(), jsonObject, callback);
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the profile to these four fields, which reach Requester.facebookLogin
                // inside the JSON object.
                parameters.putString("fields", "id,name,link,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancel and error are only logged; the user stays on this screen.
            @Override
            public void onCancel() {
                Log.d("Register", "User Cancelled!");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("Register", "Error: " + exception);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(RegisterTab.this, Arrays.asList("email"));
    }

    @Override
    public void onClick(View view) {
        // BaseActivity sees the click first, then the ids below are handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_login:
                // The form fragment stays null until the adapter has created or restored page 0.
                if (adapter.getFragmenttab1() != null) {
                    try {
                        // validate returns null when the form is not accepted, and then nothing is
                        // sent; otherwise its JSON must carry email and password.
                        JSONObject params = adapter.getFragmenttab1().validate();
                        if (params != null) {
                            progress = ProgressDialog.show(this, getString(R.string.loginDialog), getString(R.string.loginDialogMsg), true);
                            Requester.getInstance().loginMember(getApplicationContext(), params.getString("email"), params.getString("password"), callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_register:
                if (adapter.getFragmenttab2() != null) {
                    try {
                        // The registration JSON must also carry phone, fname and lname; a missing
                        // key throws JSONException, which is only logged.
                        JSONObject params = adapter.getFragmenttab2().validate();
                        if (params != null) {
                            progress = ProgressDialog.show(this, getString(R.string.joinDialog), getString(R.string.joinDialogMsg), true);
                            Requester.getInstance().register(getApplicationContext(), params.getString("email"), params.getString("password"),
                                    params.getString("phone"), params.getString("fname"), params.getString("lname"), callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.facbook_login:
                facebookLogin();
                break;
            case R.id.tv_forgot_pass:
                // Forgot password opens RestoreActivity on top, keeping this screen in the stack.
                startActivity(new Intent(this, RestoreActivity.class));
                break;
        }
    }

    /**
     * Dismisses the progress dialog, then looks for "error" anywhere in the reply: every
     * occurrence is removed and the rest shown as a toast, so "error: wrong password" becomes ":
     * wrong password". The flag is cleared on every reply, so only the latest one counts.
     */
    @Override
    public void getResponse(String response) {
        Log.e("", "RESPONSE \n" + response);
        if (progress != null && progress.isShowing())
            progress.dismiss();
        error = false;
        if (response.contains("error")) {
            response = response.replace("error", "");
            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
            error = true;
        }
    }

    @Override
    public void finishAuthentication() {
        // Opens ContentActivity only when the latest reply had no error, sliding in from the
        // opposite side to the one back uses.
        if (!error) {
            Intent intent = new Intent(this, ContentActivity.class);
            // Starts ContentActivity on top of a cleared stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    /**
     * Adds the slide animation to default back handling; navigateBack routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Builds the two form pages and keeps references to them so onClick can validate the forms.
     * FragmentStatePagerAdapter calls getItem only for pages it has no saved fragment for;
     * instantiateItem also catches fragments restored after recreation, so the references get set
     * in both cases.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Matches the two positions getItem handles.
         */
        final int PAGE_COUNT = 2;
        private String tabTitles[] = new String[]{"0", "1"};
        private Context context;
        boolean isPagingEnabled = false;
        private FragmentTab1 fragmenttab1;
        private FragmentTab2 fragmenttab2;
        private View.OnClickListener onClickListener;

        public ViewPagerAdapter(FragmentManager fm, Context context, View.OnClickListener onClickListener) {
            super(fm);
            this.context = context;
            this.onClickListener = onClickListener;
        }

        public FragmentTab1 getFragmenttab1() {
            return fragmenttab1;
        }

        public void setFragmenttab1(FragmentTab1 fragmenttab1) {
            this.fragmenttab1 = fragmenttab1;
        }

        public FragmentTab2 getFragmenttab2() {
            return fragmenttab2;
        }

        public void setFragmenttab2(FragmentTab2 fragmenttab2) {
            this.fragmenttab2 = fragmenttab2;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Creates a fresh form for position 0 or 1, passing this activity's click listener; any
         * other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    fragmenttab1 = FragmentTab1.newInstance(onClickListener);
                    f = fragmenttab1;
                    break;
                case 1:
                    fragmenttab2 = FragmentTab2.newInstance(onClickListener);
                    f = fragmenttab2;
                    break;
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    fragmenttab1 = (FragmentTab1) createdFragment;
                    break;
                case 1:
                    fragmenttab2 = (FragmentTab2) createdFragment;
                    break;
            }
            return createdFragment;
        }
    }

    /**
     * Loader hooks from BaseActivity are empty here; this screen works through Requester
     * callbacks.
     */
    @Override
    protected void loadData(int id, String actionId) {

    }

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String json) {

    }

    @Override
    public void openMenu() {

    }
}
