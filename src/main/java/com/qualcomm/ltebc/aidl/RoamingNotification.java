/*
 * Represents a received roaming notification as JSON text, exposing the app instance id, an
 * integer state and a message string parsed from message.body. Only the text is parcelled.
 * readFromParcel parses all three fields, while setJsonString derives only the app instance id.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingNotification implements Parcelable {
            private String appInstanceId;
        private String jsonString;

        /**
         * Stays 0 until a parse reads body.state.
         */
        private int state = 0;
        /**
         * Filled from the body key "msg".
         */
        private String notificationMessage;

        public static final Parcelable.Creator<RoamingNotification> CREATOR = new Parcelable.Creator<RoamingNotification>(){
            @Override
            public RoamingNotification createFromParcel(Parcel parcel) {
                return new RoamingNotification(parcel);
            }

            @Override
            public RoamingNotification[] newArray(int i) {
                return new RoamingNotification[i];
            }
        };

        public RoamingNotification() {
        }

        RoamingNotification(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(jsonString);
        }

        /**
         * The text is parsed and kept, so this copy can be parcelled again.
         */
        void readFromParcel(Parcel in) {
            jsonString = in.readString();
            parseJson(jsonString);
        }

        /**
         * state and notificationMessage are not refreshed here. After this call they still reflect
         * the last parcel read, or 0 and null.
         */
        public void setJsonString(String msgJsonStr) {
            jsonString = msgJsonStr;
            appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
        }

        private void parseJson(String jsonStr) {
            // An object parcelled with no JSON set arrives with a null string.
            if (jsonStr == null) {
                return;
            }
            // A missing key ends the parse early. A body with state but no msg updates state and
            // leaves notificationMessage unchanged.
            try {
                JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");
                appInstanceId = messageObject.getString("appInstanceId");

                JSONObject bodyObject = messageObject.getJSONObject("body");
                state = bodyObject.getInt("state");

                notificationMessage = bodyObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getState() {
            return state;
        }

        public String getAppInstanceId() { return this.appInstanceId;}

        public String getNotificationMessage() {
            return notificationMessage;
        }
}
