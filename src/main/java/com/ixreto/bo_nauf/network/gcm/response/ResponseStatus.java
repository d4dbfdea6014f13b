/*
 * Names the push service's integer response codes, zero to three, which grtValue returns.
 */
package com.ixreto.bo_nauf.network.gcm.response;

public enum ResponseStatus {

    Failure(0),
    Success(1),
    ValidationError(2),
    ArgumentError(3);

    private final int value;

    ResponseStatus(int value) {
        this.value = value;
    }

    public int grtValue() {
        return value;
    }
}
