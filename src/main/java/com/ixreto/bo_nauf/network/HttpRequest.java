package com.ixreto.bo_nauf.network;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Requests run one at a time through RESTService, and each result goes to the callback of the
 * current message.
 */
public class HttpRequest {

    private Queue<RequestMessage> requestsQueue;
    private static HttpRequest myInstance = null;
    private RequestMessage currentMessage;
    /**
     * Handler() binds to the looper of the thread that creates this instance, and results are
     * delivered on that thread.
     */
    private ResultReceiver restReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The presence of "response_data" decides between success and error. onError always
            // receives 0 as its message code.
            if (resultData != null && resultData.containsKey("response_data")) {
                if (currentMessage.getCalback() != null) {
                    currentMessage.getCalback().onSuccess(resultCode, resultData.getInt("request_type"),   resultData.getString("response_data"));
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
        if (currentMessage == null) {
            currentMessage = requestsQueue.poll();
            execute(currentMessage);
        }
    }

    private synchronized void execute(RequestMessage params) {
        Intent intent = new Intent(params.getActivity(), RESTService.class);
        intent.setData(params.getUrl());
        intent.putExtra("request_extras_http_verb", params.getHttpVerb());
        intent.putExtra("request_extras_result_receiver", getRestReceiver());
        intent.putExtra("request_extras_params", params.getRequestParams());
        intent.putExtra("request_type", params.getRequestCode());
        params.getActivity().startService(intent);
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
