/*
 * Runs one HTTP call as a Loader. onStartLoading replays the cached RESTResponce or calls
 * forceLoad. onForceLoad runs send on a new thread and posts the result to the main looper, where
 * it is cached and delivered. onReset clears the cache, so the next start sends the request again.
 * send opens the connection from mAction and mVerb, writes a JSON body only for a non-empty POST,
 * and reads the reply with readAll.
 */
package com.ixreto.bo_nauf.network;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.Loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request on a worker thread and delivers its code and body on the main thread. The
 * body to send is the string under "request_params" of the params Bundle (empty for GET).
 */
public class RESTLoader extends Loader<RESTLoader.RESTResponce> {

    private static final String TAG = "RESTLoader";
    public static final String REQUEST_PARAMS = "request_params";

    public enum HTTPVerb {
        GET,
        POST
    }

    /**
     * code is the HTTP status, or -1 when no answer came; data is then null.
     */
    public static class RESTResponce {
        private int code;
        private String data;

        public RESTResponce(int code, String data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public String getData() {
            return data;
        }
    }

    private final HTTPVerb mVerb;
    private final Uri mAction;
    private final Bundle mParams;
    /**
     * Bound to the main looper, so the cache write and deliverResult below run on the main thread
     * whichever thread finished the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first load finishes and again after onReset; it is only touched on the main
     * thread.
     */
    private RESTResponce mResponce;

    public RESTLoader(Context context, HTTPVerb verb, Uri action, Bundle params) {
        super(context);
        mVerb = verb;
        mAction = action;
        mParams = params;
    }

    @Override
    protected void onStartLoading() {
        // A finished loader hands back its result instead of sending the request again.
        if (mResponce != null) {
            deliverResult(mResponce);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        new Thread(() -> {
            final RESTResponce responce = send();
            mHandler.post(() -> {
                mResponce = responce;
                deliverResult(responce);
            });
        }).start();
    }

    @Override
    protected void onReset() {
        mResponce = null;
    }

    private RESTResponce send() {
        HttpURLConnection connection = null;
        try {
            // A null Bundle or a missing key gives a null body, which skips the write below.
            String body = mParams != null ? mParams.getString(REQUEST_PARAMS) : null;
            connection = (HttpURLConnection) new URL(mAction.toString()).openConnection();
            connection.setRequestMethod(mVerb.toString());
            // GET never writes; a POST whose body is null or empty goes out with no body and no
            // Content-Type.
            if (mVerb == HTTPVerb.POST && !TextUtils.isEmpty(body)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // From 400 up the body comes from the error stream, which may be null; then data is
            // null but the code is kept, so a 404 with body "x" gives (404, "x").
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new RESTResponce(code, in != null ? readAll(in) : null);
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + mVerb + " " + mAction, e);
            return new RESTResponce(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        // Decoding once after all chunks keeps a UTF-8 character intact when it straddles two
        // 4096-byte reads.
        return out.toString("UTF-8");
    }
}
