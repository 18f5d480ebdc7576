/*
 * Maps each message type name, such as "startCapture" or "stopStreamingService", to its integer
 * id. The map is built once in the constructor, and every instance gets its own HashMap.
 */
package com.qualcomm.ltebc.aidl;

import java.util.HashMap;
import java.util.Map;

class TypeIdMap
{
	/**
	 * Package-visible, so callers read it directly; the constructor fills it, so it is never null
	 * afterwards.
	 */
	Map<String,Integer> IdMap = null;
	
	/**
	 * A lookup of a name that is not listed returns null, so the caller must check before unboxing
	 * it to an int.
	 */
	public TypeIdMap()
	{
		BuildIdMap();
	}
	
	
	private void BuildIdMap() 
	{
		// The ids are fixed and must match the ones the other side expects. No name maps to 40 or
		// 41, and each name appears once, so each maps to a single id.
		IdMap =  new HashMap<String,Integer>();
	
		IdMap.put("registerStreamingApp",1);
		IdMap.put("deregisterStreamingApp",2);
		IdMap.put("registerFdApp",3);
		IdMap.put("deregisterFdApp",4);
		IdMap.put("getStreamingServices",5);
		IdMap.put("startStreamingService",6);
		IdMap.put("stopStreamingService",7);
		IdMap.put("getFileDeliveryServices",8);
		IdMap.put("startCapture",9);
		IdMap.put("stopCapture",10);
		IdMap.put("getCapturedFileList",11);
		IdMap.put("deleteFile",12);
		IdMap.put("deleteAllCapturedFiles",13);
		IdMap.put("stopAllPendingCaptures",14);
		IdMap.put("setServiceClassFilter",15);
		IdMap.put("getVersion",16);
		IdMap.put("fdServices",17);
		IdMap.put("streamingServices",18);
		IdMap.put("serviceStarted",19);
		IdMap.put("serviceStopped",20);
		IdMap.put("mpdUpdated",21);
		IdMap.put("fileAvailable",22);
		IdMap.put("serviceUpdatesAvailable",23);
		IdMap.put("broadcastCoverage",24);
		IdMap.put("serviceStalled",25);
		IdMap.put("serviceError",26);
		IdMap.put("msiError",27);
		IdMap.put("serviceInitiated",28);
		IdMap.put("fileList",29);
		IdMap.put("msiSuccess", 30);
		IdMap.put("setOptIn", 31);
		IdMap.put("getRunningFdServices",32);
		IdMap.put("runningFdServices",33);
		IdMap.put("enableSignalLevelMonitoring",34);
		IdMap.put("disableSignalLevelMonitoring",35);
		IdMap.put("signalLevelNotification",36);
		IdMap.put("registerNetworkService",37);
		IdMap.put("deregisterNetworkService",38);
		IdMap.put("fileDownloadFailure",39);
		// The ids jump from 39 to 42 here; the later ids run without gaps up to 55.
		IdMap.put("e911Indication",42);
		IdMap.put("roamingNotification",43);
		IdMap.put("setStorageLocation",44);
		IdMap.put("insufficientStorage",45);
		IdMap.put("inaccessibleLocation",46);
		IdMap.put("getFileDownloadState",47);
		IdMap.put("fileDownloadState",48);
		IdMap.put("fileDownloadStateUpdatesAvailable",49);
		IdMap.put("ping",50);
		IdMap.put("pong",51);
		IdMap.put("getMsdcInfo",52);
		IdMap.put("msdcInfo",53);
		IdMap.put("fileDownloadProgress",54);
		IdMap.put("fileDownloadProgressSuspended",55);
	}
}
