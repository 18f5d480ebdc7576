/*
 * Wraps a received JSON message, keeping its text along with the app instance id, version and
 * network identifier parsed from it. setJsonString and readFromParcel both store the text and
 * parse it. writeToParcel sends only the text, so the receiving side rebuilds the other fields
 * from it.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MsdcInfo implements Parcelable {
            private String appInstanceId;
        private String jsonString;
        private String version;
        private String networkIdentifier;

        static final Parcelable.Creator<MsdcInfo> CREATOR = new Parcelable.Creator<MsdcInfo>() {
            @Override
            public MsdcInfo createFromParcel(Parcel parcel) {
                return new MsdcInfo(parcel);
            }

            @Override
            public MsdcInfo[] newArray(int i) {
                return new MsdcInfo[i];
            }
        };

        public MsdcInfo() {

        }

        MsdcInfo(Parcel in) {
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
         * The text is parsed and kept, so an unparcelled copy can be parcelled again.
         */
        void readFromParcel(Parcel in) {
            jsonString = in.readString();
            parseJson(jsonString);
        }


        /**
         * GetAppInstanceId sets appInstanceId first, and parseJson then reads it again along with
         * the body fields.
         */
        public void setJsonString(String msgJsonStr) {
            jsonString = msgJsonStr;
            appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
            parseJson(jsonString);
        }

        private void parseJson(String jsonStr) {
            if(jsonStr != null) {
                // A missing key throws and stops the parse at that point. With body.version
                // present but networkIdentifier absent, version is updated and networkIdentifier
                // keeps its earlier value, which is null on a new object.
                try {
                    JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");
                    appInstanceId = messageObject.getString("appInstanceId");
                    JSONObject bodyObject = messageObject.getJSONObject("body");
                    version = bodyObject.getString("version");
                    networkIdentifier = bodyObject.getString("networkIdentifier");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        public String getVersion() {
            return version;
        }

        public String getNetworkIdentifier() {
            return networkIdentifier;
        }

}
