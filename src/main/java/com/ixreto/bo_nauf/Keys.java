/*
 * Shared string constants: an intent extra key with its silent-push action value, and message keys
 * for lock time and packages.
 */
package com.ixreto.bo_nauf;

public class Keys {

    public static final String KEY_EXTRA_ACTION = "actionKey";
    public static final String KEY_ACTION_SILENT_PUSH = "silentPush";

    public static final String KEY_MSG_LOCK_TIME_MANUAL = "lockTimeManual";
    public static final String KEY_MSG_LOCK_TIME = "lockTime";
    public static final String KEY_MSG_PACKAGES = "getPackages";
}
