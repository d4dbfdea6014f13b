/*
 * Filters incoming push extras. Only a SILENT_PUSH message that has an action is forwarded; an
 * intent without extras, or any other message, is dropped. The forwarded broadcast carries the
 * action's value, plus a lock-time flag when the link names it.
 */
package com.ixreto.bo_nauf.network.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixreto.bo_nauf.Keys;
import com.ixreto.bo_nauf.network.gcm.message.FlyingCarpetPushNotificationMessage;

/**
 * Receives the push message intent and hands a silent push on to ContentActivity as the
 * app-local "silentPush" broadcast.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        FlyingCarpetPushNotificationMessage message = new FlyingCarpetPushNotificationMessage(intent.getExtras());
        FlyingCarpetPushNotificationMessage.eActionLink action = message.getAction();
        if (message.getMessageType() != FlyingCarpetPushNotificationMessage.MessageType.SILENT_PUSH || action == null) {
            return;
        }
        Intent silentPush = new Intent(Keys.KEY_ACTION_SILENT_PUSH);
        // Limits delivery to receivers inside this app's own package.
        silentPush.setPackage(context.getPackageName());
        silentPush.putExtra(Keys.KEY_EXTRA_ACTION, action.getValue());
        // The flag is put only when the link contains the key, so a receiver sees it as absent
        // otherwise.
        if (message.getLink().contains(Keys.KEY_MSG_LOCK_TIME_MANUAL)) {
            silentPush.putExtra(Keys.KEY_MSG_LOCK_TIME_MANUAL, true);
        }
        context.sendBroadcast(silentPush);
    }
}
