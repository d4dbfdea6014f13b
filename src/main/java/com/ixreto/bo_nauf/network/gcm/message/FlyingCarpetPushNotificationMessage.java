/*
 * Builds a push message from a notification Bundle: the PayloadType string decides whether the
 * Payload JSON is parsed by Gson into a link payload or a text payload, and the parsed fields fill
 * content, link and message type. Callers then use isValid, the getters, and getAction, which
 * matches the link text against Keys constants. The parsed payload objects are transient, so Java
 * serialization keeps only content, link and message type.
 */
package com.ixreto.bo_nauf.network.gcm.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixreto.bo_nauf.Keys;
import com.google.gson.Gson;

import java.io.Serializable;

public class FlyingCarpetPushNotificationMessage implements Serializable {

    private static final long serialVersionUID = -3692435372203264183L;

    public static final String EXTRA_PUSH_NOTIFICATION_MESSAGE_KEY = "com.flyingcarpet.network.gcm.message.extra.key";

    private static final String ARGS_PAYLOAD = "Payload";
    private static final String ARGS_PAYLOAD_TYPE = "PayloadType";

    /**
     * Used when a key is absent: a missing type parses as 0, the text payload, and a missing
     * payload parses as an object whose fields are all null or 0.
     */
    private static final String ARGS_DEFAULT_PAYLOAD_TYPE = "0";
    private static final String ARGS_DEFAULT_PAYLOAD = "{}";

    private String mContent;
    private String mLink;
    private MessageType mMessageType;

    public enum eActionLink {
        LOCK(1),
        PACKAGES(2);

        int value;

        eActionLink(int value){
            this.value = value;
        };

        public int getValue() {
            return value;
        }
    }

    public enum ePayloadType {
        TEXT,
        CUSTOM
    }

    public enum MessageType {
        SHOW_MESSAGE,
        SHOW_PACKAGE,
        SHOW_CATEGORY,
        OPEN_URL,
        SILENT_PUSH;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public transient PayloadText mPayloadText;

    public transient PayloadLink mPayloadLink;

    public MessageType getMessageType() {
        return mMessageType;
    }

    /**
     * Maps a payload LinkType by position, 0 to SHOW_MESSAGE through 4 to SILENT_PUSH; any other
     * number returns null, for example 7.
     */
    public MessageType getMessageType(int linkType){
        switch (linkType) {
            case 0:
                return MessageType.SHOW_MESSAGE;
            case 1:
                return MessageType.SHOW_PACKAGE;
            case 2:
                return MessageType.SHOW_CATEGORY;
            case 3:
                return MessageType.OPEN_URL;
            case 4:
                return MessageType.SILENT_PUSH;
        }

        return null;
    }

    /**
     * 0 is TEXT and 1 is CUSTOM; any other number returns null, which the constructor treats like
     * TEXT.
     */
    public ePayloadType getPayloadType(int payloadType){
        switch (payloadType){
            case 0:
                return ePayloadType.TEXT;
            case 1:
                return ePayloadType.CUSTOM;
        }

        return null;
    }

    public class PayloadText {

        public String Text;

        public boolean isValid() {
            return !TextUtils.isEmpty(Text);
        }
    }

    public class PayloadLink {
        public String Message;
        public String Link;
        public int LinkType;

        /**
         * A link payload counts when either its message or its link is non-empty.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(Message) || !TextUtils.isEmpty(Link);
        }
    }

    /**
     * True only when the payload that was parsed is valid; the other payload field stays null.
     */
    public boolean isValid(){
        return (mPayloadLink != null && mPayloadLink.isValid()) || (mPayloadText != null && mPayloadText.isValid());

    }

    /**
     * LOCK is tested first, so a link containing both keys yields LOCK; an empty link or one with
     * neither key yields null.
     */
    public eActionLink getAction(){
        if (TextUtils.isEmpty(mLink)) return null;

        if (mLink.contains(Keys.KEY_MSG_LOCK_TIME)){
            return eActionLink.LOCK;
        } else if (mLink.contains(Keys.KEY_MSG_PACKAGES)) {
            return eActionLink.PACKAGES;
        }

        return null;
    }

    public FlyingCarpetPushNotificationMessage(Bundle extras){
        String payloadJson = extras.getString(ARGS_PAYLOAD, ARGS_DEFAULT_PAYLOAD);
        String payloadTypeJson = extras.getString(ARGS_PAYLOAD_TYPE, ARGS_DEFAULT_PAYLOAD_TYPE);

        // A non-numeric PayloadType makes Integer.valueOf throw NumberFormatException out of this
        // constructor.
        ePayloadType payloadType = getPayloadType(Integer.valueOf(payloadTypeJson));

        if (payloadType == ePayloadType.CUSTOM){
            Gson gson = new Gson();

            mPayloadLink = gson.fromJson(payloadJson, PayloadLink.class);

            mContent = mPayloadLink.Message;
            mLink = mPayloadLink.Link;
            // With the default payload LinkType is 0, giving SHOW_MESSAGE; in the text branch
            // below the message type and link stay null.
            mMessageType = getMessageType(mPayloadLink.LinkType);
        } else {
            Gson gson = new Gson();
            mPayloadText = gson.fromJson(payloadJson, PayloadText.class);
            mContent = mPayloadText.Text;
        }
    }
}
