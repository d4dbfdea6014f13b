/*
 * An IntentService named after its own class, so intents sent to it are handled one at a time on
 * its worker thread.
 */
package com.ixreto.bo_nauf.network.gcm;

import android.app.IntentService;
import android.content.Intent;

public class RegisterPushService extends IntentService {

    private static final String TAG = "RegisterPushService";

    public RegisterPushService() {
        super(RegisterPushService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
