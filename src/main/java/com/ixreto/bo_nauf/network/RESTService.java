/*
 * Runs one HTTP request per incoming intent on the IntentService worker thread and reports the
 * outcome through a ResultReceiver carried in the extras. The intent's data Uri is the target, an
 * integer verb code picks the request class, and an optional parameter Bundle becomes a query
 * string for GET and DELETE, a JSON body for POST, or a url-encoded form for PUT. The response
 * status code, body text and the caller's request type go back through the receiver. Any URI,
 * encoding or transport exception is logged and reported as result code 0 with a null bundle.
 */
package com.ixreto.bo_nauf.network;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RESTService extends IntentService {

    /**
     * Keys for the intent extras read by onHandleIntent and for the result bundle it sends back;
     * REQUEST_TYPE is read from the request and written into the reply, so a caller can match a
     * reply to its request.
     */
    public static final String REQUEST_EXTRAS_HTTP_VERB = "request_extras_http_verb";
    public static final String REQUEST_EXTRAS_PARAMS = "request_extras_params";
    public static final String REQUEST_EXTRAS_PARAMS_JSON = "request_extras_params_json";
    public static final String REQUEST_EXTRAS = "request_extras";
    public static final String REQUEST_EXTRAS_RESULT_RECEIVER = "request_extras_result_receiver";
    public static final String RESPONSE_DATA = "response_data";
    public static final String REQUEST_TYPE = "request_type";
    private static final String TAG = "RESTService";

    /**
     * Codes read from REQUEST_EXTRAS_HTTP_VERB; any other value, including the 0 a missing key
     * yields, builds no request, so nothing is sent to the receiver.
     */
    public static class HttpVerb {
        public static final int DELETE = 1;
        public static final int POST = 2;
        public static final int PUT = 3;
        public static final int GET = 4;
    }

    public RESTService() {
        // IntentService uses this name for its worker thread.
        super(RESTService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Uri mUri = intent.getData();
        final Bundle extras = intent.getExtras();
        // All three are required; without them the intent is only logged and no receiver is
        // notified.
        if (extras != null && mUri != null && extras.containsKey(REQUEST_EXTRAS_RESULT_RECEIVER)) {

            HttpRequestBase request = null;

            int method = extras.getInt(REQUEST_EXTRAS_HTTP_VERB);
            // May be null, in which case no query, body or form is added.
            Bundle params = extras.getParcelable(REQUEST_EXTRAS_PARAMS);
            ResultReceiver receiver = extras.getParcelable(REQUEST_EXTRAS_RESULT_RECEIVER);
            int requestType = extras.getInt(REQUEST_TYPE);
            try {
                switch (method) {
                    case HttpVerb.GET: {
                        request = new HttpGet();
                        attachUriWithQuery(request, mUri, params);
                    }
                    break;
                    case HttpVerb.DELETE: {
                        request = new HttpDelete();
                        attachUriWithQuery(request, mUri, params);
                    }
                    break;
                    case HttpVerb.POST: {
                        request = new HttpPost();
                        request.setURI(new URI(mUri.toString()));
                        //If the caller attached any extras, send the JSON string they carry as the body.
                        if(params != null) {
                            // Only the JSON string under REQUEST_EXTRAS_PARAMS_JSON becomes the
                            // body; other keys in params are ignored for POST.
                            String json = params.getString(REQUEST_EXTRAS_PARAMS_JSON);
                            StringEntity entity = new StringEntity(json, "UTF-8");
                            entity.setContentType("application/json");
                            ((HttpPost) request).setEntity(entity);
                        }
                    }
                    break;

                    case HttpVerb.PUT: {
                        request = new HttpPut();
                        request.setURI(new URI(mUri.toString()));
                        //If the caller attached any extras, assume them as parameters and add them.
                        if(params != null) {
                            // Every non-null param goes into the form; the form entity constructor
                            // is where UnsupportedEncodingException can arise.
                            final List<BasicNameValuePair> nameValuePairs = paramsToList(params);
                            ((HttpPut) request).setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        }
                    }
                    break;
                }

                if (request != null) {
                    // attachUriWithQuery logs and swallows its own URISyntaxException, leaving the
                    // URI unset; rethrowing here sends that failure through the shared catch to
                    // the receiver.
                    if (request.getURI() == null) throw new URISyntaxException(mUri.toString(), "unparsable");
                    //Send the request.
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();
                    StatusLine status = response.getStatusLine();
                    // -1 marks a response that had no status line.
                    int statusCode = status != null ? status.getStatusCode() : -1; //Request did not come back with a proper status code.
                    Bundle resultData = new Bundle();
                    // Both branches send the status code and request type; RESPONSE_DATA holds the
                    // whole body read as text, or null when the response has no entity.
                    if(entity != null) {
                        resultData.putString(RESPONSE_DATA, EntityUtils.toString(entity));
                        resultData.putInt(REQUEST_TYPE,requestType);
                        receiver.send(statusCode, resultData);
                    }
                    else{
                        resultData.putString(RESPONSE_DATA, null);
                        resultData.putInt(REQUEST_TYPE,requestType);
                        receiver.send(statusCode, resultData);
                    }
                    // Each request gets its own client, released after the reply has been sent.
                    client.getConnectionManager().shutdown();
                }
            } catch (URISyntaxException ex) {
                Log.e(TAG, "URI syntax was incorrect. "+ method +": " + mUri.toString(), ex);
                // Failure replies carry code 0 and no bundle, so the receiver gets neither body
                // nor request type.
                receiver.send(0, null);
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", ex);
                receiver.send(0, null);
            } catch (ClientProtocolException ex) {
                Log.e(TAG, "There was a problem when sending the request.", ex);
                receiver.send(0, null);
            } catch (IOException ex) {
                Log.e(TAG, "There was a problem when sending the request.", ex);
                receiver.send(0, null);
            }
        }
        else {
            Log.e(TAG, "onHandleIntent - No extras for http request where passed");
        }
    }

    private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
        try {
            if (params == null) {
                //No params were given.
                request.setURI(new URI(uri.toString()));
            } else {
                final Uri.Builder uriBuilder = uri.buildUpon();

                //Loop through our params and append them to the Uri.
                for (BasicNameValuePair param : paramsToList(params)) {
                    uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                }

                uri = uriBuilder.build();
                request.setURI(new URI(uri.toString()));
            }
        } catch (URISyntaxException ex) {
            Log.e(TAG, "URI syntax was incorrect: "+ uri.toString());
        }
    }

    /**
     * Turns each Bundle entry into a name/value pair using the value's toString, dropping null
     * values; for example {id=5, q=null} gives one pair id=5.
     */
    private static List<BasicNameValuePair> paramsToList(Bundle params) {
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {  //Parameters can have null values.
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }

        return formList;
    }

}
