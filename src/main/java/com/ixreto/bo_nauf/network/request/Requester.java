/*
 * Sends the app's account and content calls over one shared AsyncHttpClient and hands the results
 * back through RequesterCallback. The public methods build form parameters or a JSON body and go
 * through the get and post wrappers. Those wrappers first check for an active network and, when
 * there is none, report an IOException to the handler's failure path. Successful login and
 * registration replies are parsed with Gson and saved to the user SharedPreferences before the
 * callback runs. Coupon replies refill the shared CouponsList. Callbacks receive the raw reply
 * text, or an error message prefixed with "error".
 */
package com.ixreto.bo_nauf.network.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.CouponsList;
import com.ixreto.bo_nauf.network.responce.GetCouponResponse;
import com.ixreto.bo_nauf.ui.SplashActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requester {


    /**
     * Created on the first call to getInstance and reused afterwards, so every caller shares one
     * HTTP client.
     */
    private static Requester mInstance;

    /**
     * These URLs are built once, when the class loads, so setting bonauf.requester.base later does
     * not change them.
     */
    private static final String UrlLogin = BaseRequest.getBaseUrl() + "facebookLogin/";
    private static final String UrlRegister = BaseRequest.getBaseUrl() + "registerMember/";
    private static final String UrlLoginMember = BaseRequest.getBaseUrl() + "loginMember/";
    private static final String UrlGetCoupons = BaseRequest.getBaseUrl() + "getCoupons/";
    private static final String UrlGetText = BaseRequest.getBaseUrl() + "getContent/";
    private static final String UrlRetrivePassword = BaseRequest.getBaseUrl() + "retrievePassword/";

    private Gson gson = new Gson();
    private AsyncHttpClient asyncHttpClient;
    private String mUrlForRequest;

    protected Requester() {
        asyncHttpClient = new AsyncHttpClient();
    }

    public static Requester getInstance() {
        if (mInstance == null) {
            mInstance = new Requester();
        }
        return mInstance;
    }

    /**
     * A missing active network counts as offline; a request goes out only when the network reports
     * itself connected.
     */
    private boolean isConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * A null entity, for example when building it failed, falls back to a post without a body;
     * contentType is then not used.
     */
    public void post(Context context, String url, StringEntity entity, String contentType, ResponseHandlerInterface handler) {
        if (isConnected(context)) {
            if (entity == null)
                asyncHttpClient.post(url, handler);
            else {
                asyncHttpClient.post(context, url, entity, contentType, handler);
            }
        } else {
            // An offline request never reaches the client. The handler gets status 0, no headers
            // or body, and an IOException carrying the localized check-connection message, so its
            // onFailure runs just as it would for a network error.
            handler.sendFailureMessage(0, null, null, new IOException(context.getString(R.string.please_check_internet_connection)));
        }
    }

    public void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        if (isConnected(context)) {
            asyncHttpClient.post(context, url, params, handler);
        } else {
            handler.sendFailureMessage(0, null, null, new IOException(context.getString(R.string.please_check_internet_connection)));
        }
    }

    public void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        if (isConnected(context)) {
            asyncHttpClient.get(url, params, handler);
        } else {
            handler.sendFailureMessage(0, null, null, new IOException(context.getString(R.string.please_check_internet_connection)));
        }
    }

    /**
     * Posts the given JSON as the request body. On success the reply is saved to preferences,
     * logged in decoded form, passed raw to getResponse, and then finishAuthentication runs. On
     * failure only a toast is shown and the callback is not called.
     */
    public void facebookLogin(final Context context, JSONObject jsonData, final RequesterCallback callback) {
        StringEntity entity = null;
        try {
            Log.d(Requester.class.getSimpleName(), jsonData.toString());
            // If UTF-8 is reported as unsupported, entity stays null and post sends the request
            // without a body.
            entity = new StringEntity(jsonData.toString(), "application/json", "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post(context, UrlLogin, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                // Saving first means the values can already be read from SharedPreferences when
                // the callback runs, because apply updates the in-memory copy at once.
                wirteResponseToSharedPrefs(context, gson.fromJson(result, Response.class), callback);
                Log.e("", "Response - " + convertToHebrewString("" + result));
                callback.getResponse("" + result);
                callback.finishAuthentication();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the sign-up form with termsFlag and noRedirect both set to 1. A reply whose text
     * contains "error" goes to getResponse as "error" plus the server's error value, so
     * {"error":"taken"} gives "errortaken". Otherwise the profile is saved, the raw reply is
     * passed on, and finishAuthentication is called.
     */
    public void register(final Context context, String email, String password, String phone, String firstName, String lastName, final RequesterCallback callback) {
        RequestParams rp = new RequestParams();
        rp.add("email", email);
        rp.add("joinPassword", password);
        rp.add("phone", phone);
        rp.add("firstName", firstName);
        rp.add("lastName", lastName);
        rp.add("termsFlag", "1");
        rp.add("noRedirect", "1");
        post(context, UrlRegister, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String answer = new String(response, "utf-8");
                    Log.e("Register", "JSON STRING\n" + answer);
                    JSONObject responseJ;
                    try {
                        responseJ = new JSONObject(answer);
                        // The test looks at the whole serialized object, so the word "error" in
                        // any key or value takes this branch. If there is no error key, getString
                        // throws, the empty catch below ends the handler, and no callback method
                        // runs.
                        if (("" + responseJ).contains("error")) {
                            String error = responseJ.getString("error");
                            callback.getResponse("error" + error);
                        } else {
                            wirteResponseToSharedPrefs(context, gson.fromJson(answer, Response.class), callback);
                            callback.getResponse("" + answer);
                            callback.finishAuthentication();
                        }
                    } catch (JSONException e) {

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network and offline failures reach the callback here with the same "error"
                // prefix, unlike in facebookLogin.
                callback.getResponse("error" + error.getMessage());
            }
        });
    }

    // Decodes space-separated "\\uXXXX" sequences into characters; the last token is skipped.
    public String convertToHebrewString(String unicode) {
        String[] tokens = unicode.split(" ");
        String decoded = "";
        for (int j = 0; j < tokens.length - 1; j++) {
            String[] codes = unicode.split(" ")[j].replace("\\", "").split("u");
            for (int i = 1; i < codes.length; i++) {
                try {
                    decoded += ((char) Integer.parseInt(codes[i], 16));
                } catch (NumberFormatException e) {
                    // A piece that is not valid hex, such as 0041x, is kept as raw text rather
                    // than decoded.
                    decoded += codes[i];
                }
            }
            decoded += " ";
        }
        return decoded;
    }

    /**
     * Posts the email and password as form fields. The reply is parsed twice: with Gson, to save
     * the profile when it carries a seed, and as a JSONObject, to choose between the error and
     * success callbacks.
     */
    public void loginMember(final Context context, String email, String password, final RequesterCallback callback) {
        RequestParams rp = new RequestParams();
        rp.add("email", email);
        rp.add("password", password);
        post(context, UrlLoginMember, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                Response loginResponse = gson.fromJson(result, Response.class);
                // Preferences are written only when the reply carries a seed, so a reply without
                // one leaves the stored cstID, name and seed untouched.
                if (loginResponse.getSeed() != null) {
                    wirteResponseToSharedPrefs(context, loginResponse, callback);
                }
                Log.e("", "Response - " + (loginResponse.getSeed() != null));
                try {
                    String answer = new String(response, "utf-8");
                    Log.e("", "JSON STRING\n" + answer);
                    JSONObject responseJ;
                    try {
                        responseJ = new JSONObject(answer);
                        if (("" + responseJ).contains("error")) {
                            String error = responseJ.getString("error");
                            callback.getResponse("error" + error);
                        } else {
                            callback.getResponse("" + answer);
                            callback.finishAuthentication();
                        }
                    } catch (JSONException e) {

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.getResponse("error" + error.getMessage());
            }
        });
    }

    /**
     * Fetches the customer's coupons with filter=app. When the reply is a JSON array, it replaces
     * the contents of the shared CouponsList with one GetCouponResponse per element. When the
     * reply is not an array, the list keeps its old contents. In every success case the raw text
     * then goes to getResponse.
     */
    public void getCoupons(final Context context, String cstId, final RequesterCallback callback) {
        RequestParams rp = new RequestParams();
        rp.add("cstID", cstId);
        rp.add("filter", "app");
        get(context, UrlGetCoupons, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                ArrayList<GetCouponResponse> coupons = new ArrayList<>();
                GetCouponResponse couponResponse = new GetCouponResponse();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        couponResponse = gson.fromJson(jsonArray.get(i).toString(), GetCouponResponse.class);

                        coupons.add(couponResponse);
                    }
                    // Clearing before addAll makes the list hold only this reply's coupons rather
                    // than adding to those from earlier calls.
                    if (CouponsList.getInstance().getCouponsList() != null) {
                        CouponsList.getInstance().getCouponsList().clear();
                    }
                    CouponsList.getInstance().getCouponsList().addAll(coupons);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.getResponse("" + result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike in getTexts and restorePassword, a failure here both shows a toast and
                // passes the "error"-prefixed message to the callback.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                callback.getResponse("error" + error.getMessage());
            }
        });
    }

    /**
     * Fetches a content item by id, adding the type parameter only when it is non-null. The
     * callback gets the reply's body field, or the full reply text when the reply is not JSON or
     * has no body field. On failure only a toast is shown.
     */
    public void getTexts(final Context context, String textId, String type, final RequesterCallback callback) {
        RequestParams rp = new RequestParams();
        rp.add("id", textId);
        if (type != null)
            rp.add("type", type);
        get(context, UrlGetText, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String answer = new String(response, "utf-8");
                    Log.e("", "JSON STRING\n" + answer);
                    JSONObject responseJ;
                    try {

                        responseJ = new JSONObject(answer);
                        answer = responseJ.getString("body");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.getResponse("" + answer);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the customer id, name and seed in the private user preferences under the keys cstID,
     * name and seed. apply writes to disk in the background, and a null value removes its key, as
     * putString defines.
     */
    public void wirteResponseToSharedPrefs(Context context, Response response, RequesterCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences(SplashActivity.USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cstID", response.getCastId());
        editor.putString("name", response.getName());
        editor.putString("seed", response.getSeed());
        editor.apply();
    }

    /**
     * Requests a password reset for the email. The callback receives the reply's success field, or
     * "error" plus the parse message when the reply is not JSON or has no success field. An
     * encoding error ends without a callback, and a network failure only shows a toast.
     */
    public void restorePassword(final Context context, String email, final RequesterCallback callback) {
        RequestParams rp = new RequestParams();
        rp.add("email", email);
        get(context, UrlRetrivePassword, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String answer = new String(response, "utf-8");
                    JSONObject responseJ;
                    responseJ = new JSONObject(answer);
                    answer = responseJ.getString("success");
                    callback.getResponse("" + answer);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.getResponse("error" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
