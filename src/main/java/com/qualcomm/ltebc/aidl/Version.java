/*
 * Holds the AIDL interface version string and logs each call to its getter.
 */
package com.qualcomm.ltebc.aidl;

import android.util.Log;

public class Version {
	public static final String AidlVersion = "20.09.02";
	
	public static String getAidlversion() {
		Log.i("AIDL","getAidlversion");
		return AidlVersion;
	}
}
