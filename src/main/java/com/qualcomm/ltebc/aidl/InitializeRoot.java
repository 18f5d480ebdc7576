package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * InitializeRoot represents a application initializes itself to receive an intent once the LTE broadcast service is 
 * started.
 * 
 */
public class InitializeRoot implements Parcelable {

    /**
     * The appId variable holds the application id.
     */
    private String appId = null;

    /**
     * Gets the app id.
     *
     * @return the app id
     */
    public String getAppId() {
        return appId;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }
    
    /**
     * Instantiates a new initialize root.
     *
     * @param appId the app id
     */
    public InitializeRoot(String appId) {
        this.appId = appId;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries appId as one bare string with no JSON wrapper. readFromParcel must
        // read exactly one string to match.
        dest.writeString(appId);
    }

    /*
     * Creating PaercelableCretor
     * Call back method for de-serializing Parcelable object  
     */
    public static final Parcelable.Creator<InitializeRoot> CREATOR = new Parcelable.Creator<InitializeRoot>() {
        public InitializeRoot createFromParcel(Parcel pc) {
            return new InitializeRoot(pc);
        }

        public InitializeRoot[] newArray(int size) {
            return new InitializeRoot[size];
        }
    };

    /**
     * Package-private. Outside code creates instances through the public constructor or CREATOR.
     */
    InitializeRoot(Parcel pc) {
	readFromParcel(pc);
    }

    void readFromParcel(Parcel pc) {
        appId = pc.readString();
    }

}
