/*
 * Sends HTTP calls one at a time. Each request becomes an intent to RESTService carrying the URL,
 * verb, params, request code and one shared ResultReceiver. When the service reports back, the
 * current message's callback gets success or error, and then the next queued message is started.
 * getInstance lazily creates one shared instance.
 */
package com.ixreto.bo_nauf.network;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.LinkedList;
import java.util.Queue;

public class HttpRequest {

    /**
     * Holds the messages waiting behind currentMessage. The message in flight has already been
     * polled out of this queue.
     */
    private Queue<RequestMessage> requestsQueue;
    private static HttpRequest myInstance = null;
    /**
     * Null means no request is in flight, so addRequest should start the next message at once.
     */
    private RequestMessage currentMessage;
    /**
     * A Handler built without a Looper argument binds to the thread that constructs this object,
     * and results arrive on that thread.
     */
    private ResultReceiver restReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The presence of RESPONSE_DATA decides between success and error. onError always
            // receives 0 as its message code.
            if (resultData != null && resultData.containsKey(RESTService.RESPONSE_DATA)) {
                if (currentMessage.getCalback() != null) {
                    // On success the callback gets the request type that the service echoes back
                    // under REQUEST_TYPE.
                    currentMessage.getCalback().onSuccess(resultCode, resultData.getInt(RESTService.REQUEST_TYPE),   resultData.getString(RESTService.RESPONSE_DATA));
                }
            } else {
                if (currentMessage.getCalback() != null) {
                    currentMessage.getCalback().onError(resultCode, 0);
                }
            }

            // The queue advances here, after a result arrives, by starting the next queued
            // request; with none left, the next added request starts at once.
            if (requestsQueue.size() > 0) {
                currentMessage = requestsQueue.poll();
                execute(currentMessage);
            } else {
                currentMessage = null;
            }
        }
    };

    public HttpRequest() {
        requestsQueue = new LinkedList<>();
    }

    public synchronized void addRequest(RequestMessage message) {
        requestsQueue.add(message);
        // A new message starts here only when the queue is idle. Otherwise the receiver starts it
        // once the earlier results have arrived.
        if (currentMessage == null) {
            currentMessage = requestsQueue.poll();
            execute(currentMessage);
        }
    }

    private synchronized void execute(RequestMessage message) {
        Intent intent = new Intent(message.getActivity(), RESTService.class);
        intent.setData(message.getUrl());
        intent.putExtra(RESTService.REQUEST_EXTRAS_HTTP_VERB, message.getHttpVerb());
        // Every request shares this receiver, and each result is tied to currentMessage. That
        // works because only one request is outstanding at a time.
        intent.putExtra(RESTService.REQUEST_EXTRAS_RESULT_RECEIVER, getRestReceiver());
        intent.putExtra(RESTService.REQUEST_EXTRAS_PARAMS, message.getRequestParams());
        intent.putExtra(RESTService.REQUEST_TYPE, message.getRequestCode());
        message.getActivity().startService(intent);
    }

    public static HttpRequest getInstance() {
        if (myInstance == null) {
            myInstance = new HttpRequest();
        }
        return myInstance;
    }

    public ResultReceiver getRestReceiver() {
        return restReceiver;
    }

    public interface HttpRequestListener {
        void onSuccess(int requestCode, int requestType, String data);

        void onError(int requestCode, int messageCode);
    }
}
