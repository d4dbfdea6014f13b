/*
 * Stand-in for the OneSignal push SDK, written from this app's calls (App.onCreate). The served 3.x
 * AAR needs android.support and Firebase classes that no registry here serves, so it cannot run.
 * This one only keeps the settings it is given: it registers nothing and opens no connection.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    static LOG_LEVEL logCatLevel = LOG_LEVEL.NONE;
    static LOG_LEVEL visualLogLevel = LOG_LEVEL.NONE;
    static Builder settings;

    public static void setLogLevel(LOG_LEVEL inLogCatLevel, LOG_LEVEL inVisualLogLevel) {
        logCatLevel = inLogCatLevel;
        visualLogLevel = inVisualLogLevel;
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        Context context;
        OSInFocusDisplayOption displayOption;
        boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            settings = this;
        }
    }
}
