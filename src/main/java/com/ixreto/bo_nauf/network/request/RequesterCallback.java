/*
 * Receives Requester replies: raw text or "error"-prefixed messages, plus an
 * authentication-finished signal.
 */
package com.ixreto.bo_nauf.network.request;

public interface RequesterCallback {
    void getResponse(String result);
    void finishAuthentication();
}
