/*
 * Holds a streaming-services message received as a JSON string and turns it into a list of
 * ServiceInfo objects and an optional GroupInfo. The string comes in through readFromParcel or
 * setJsonString; both store it and call parseJson, which refills the list and sets the app
 * instance id. writeToParcel sends the stored string unchanged, so the receiving side runs the
 * same parsing again.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamingServices implements Parcelable {
	
	private String jsonString;
	private String appInstanceId;
	/**
	 * Stays null until a parse finds "groupInfo". It is not reset when a later parse finds none,
	 * so it can still hold groups from an earlier message.
	 */
	private GroupInfo groupInfo = null;
	/**
	 * One list for the whole object: it is cleared and refilled on each parse, and
	 * getServiceinfoList hands out this same instance.
	 */
	private List<ServiceInfo> serviceinfoList = new ArrayList<ServiceInfo>(); 

	
	public static final Parcelable.Creator<StreamingServices> CREATOR =
            new Parcelable.Creator<StreamingServices>() {
		public StreamingServices createFromParcel(Parcel in) {
            return new StreamingServices(in);
    	}
 
    	public StreamingServices[] newArray(int size) {
        	return new StreamingServices[size];
    	}
	};
 
    public StreamingServices() {}
	
    StreamingServices(Parcel in) {
	   readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
	   return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the stored jsonString, set by setJsonString or kept from the parcel it was
		// read from.
		dest.writeString(jsonString);
	}
	
	void readFromParcel(Parcel in) {  
		jsonString = in.readString();
		parseJson(jsonString);
	}
	
	/**
	 * A null string clears the service list but leaves appInstanceId and groupInfo as they were.
	 */
	public void setJsonString(String msgJsonStr) {
		jsonString=msgJsonStr;
		parseJson(jsonString);
	}
		
	/**
	 * Expects message.appInstanceId and message.body.serviceInfoList. A missing required key
	 * throws JSONException to the outer catch, which only prints it, so the list keeps the
	 * services parsed before the failure.
	 */
	private void parseJson(String jsonStr) {
        serviceinfoList.clear();
        if(jsonStr == null) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(jsonStr);
			JSONObject messageObject = jObject.getJSONObject("message");
			appInstanceId = messageObject.getString("appInstanceId");
            JSONObject bodyObject = messageObject.getJSONObject("body");
            JSONArray serviceInfoListObj = bodyObject.getJSONArray("serviceInfoList");
            int i=0;
            // In each entry, serviceClass, serviceLanguage, serviceId, serviceHandle,
            // serviceAvailability and the serviceName array are required, and a missing one drops
            // this service and the ones after it. mpdUri becomes "" when it is absent.
            for(i=0; i < serviceInfoListObj.length();i++) {
            	ServiceInfo tempServiceInfo = new ServiceInfo();
                JSONObject serviceInfoJsonData = serviceInfoListObj.getJSONObject(i);
                tempServiceInfo.serviceClass=serviceInfoJsonData.getString("serviceClass");
                tempServiceInfo.serviceLanguage=serviceInfoJsonData.getString("serviceLanguage");
                tempServiceInfo.serviceId=serviceInfoJsonData.getString("serviceId");
				tempServiceInfo.serviceHandle=serviceInfoJsonData.getInt("serviceHandle");
                tempServiceInfo.serviceAvailability=serviceInfoJsonData.getInt("serviceAvailability");
                tempServiceInfo.mpdUri=serviceInfoJsonData.optString("mpdUri");
				  try {
					  	// optLong gives 0 for a missing value, which is treated as no time.
					  	// Seconds become milliseconds for Date, so 90 becomes 90000.
					  	long unixTime=serviceInfoJsonData.optLong("sessionStartTime");//time in seconds
					  	if (unixTime != 0 ) {
							tempServiceInfo.sessionStartTime=new Date(unixTime*1000);
							Log.d("AIDL","sessionStartTime  from MSP in Date Format :"+tempServiceInfo.sessionStartTime.toString());
							
						} else {
							tempServiceInfo.sessionStartTime= null;
						}
						Log.d("AIDL","sessionStartTime  from MSP : "+unixTime);
					} catch (Exception e){
							tempServiceInfo.sessionStartTime= null;
							Log.d("AIDL","sessionStartTime set to NULL ");
					}
                
				try {
					  	long unixEndTime=serviceInfoJsonData.optLong("sessionEndTime");//time in Sec
					  	if (unixEndTime != 0 ) {
							tempServiceInfo.sessionEndTime=new Date(unixEndTime*1000);
							Log.d("AIDL","sessionEndTime  from MSP in Date Format :"+tempServiceInfo.sessionEndTime.toString());
							
						} else {
							tempServiceInfo.sessionEndTime= null;
						}
						Log.d("AIDL","sessionEndTime from MSP :" +unixEndTime);
					} catch (Exception e){
							tempServiceInfo.sessionEndTime= null;
							Log.d("AIDL","sessionEndTime set to NULL ");
					}				
                
                // Names with no "lang" or "name" keep the entry, with "" for the missing value.
                JSONArray serviceNameListObj = serviceInfoJsonData.getJSONArray("serviceName");
                for(int j = 0; j < serviceNameListObj.length();j++){              
                   	ServiceInfo.ServiceName tempServiceName = tempServiceInfo.new ServiceName();
                	JSONObject serviceNameJsonData = serviceNameListObj.getJSONObject(j);
                	tempServiceName.lang =serviceNameJsonData.optString("lang");
                	tempServiceName.name =serviceNameJsonData.optString("name");
                	tempServiceInfo.serviceNameList.add(tempServiceName);
                }

				/*Parsing serviceAnnouncementServiceAreaIdList information if available*/    
				try {
					// This list is optional: if it is absent, or a value is not an Integer so the
					// cast fails, the exception is only logged. The service is still added, with
					// any ids added before the failure.
					JSONArray serviceAnnouncementServiceAreaIdListObj = serviceInfoJsonData.getJSONArray("serviceAnnouncementServiceAreaIdList");
					for(int itr = 0;itr< serviceAnnouncementServiceAreaIdListObj.length();itr++)
					{
						Integer serviceAreaIdValue = (Integer) serviceAnnouncementServiceAreaIdListObj.get(itr);
						tempServiceInfo.serviceAnnouncementServiceAreaIdList.add(serviceAreaIdValue);
					}
				}catch(Exception e){
					Log.d("AIDL","serviceAnnouncementServiceAreaIdList is not available "+e.toString());
				}
                       
                serviceinfoList.add(tempServiceInfo);

            }
            
            // A new GroupInfo replaces any earlier one. Inside it, currentGroup with groupName,
            // serviceAreaIdList and serviceHandleList, and groupList, are required, and a missing
            // key ends the parse in the outer catch.
            if ( bodyObject.has("groupInfo" ) ) {
				groupInfo = new GroupInfo();
				JSONObject groupInfoObj = bodyObject.getJSONObject("groupInfo");
				JSONObject currentGroupObj = groupInfoObj.getJSONObject("currentGroup");
				groupInfo.currentGroup.setGroupName(currentGroupObj.getString("groupName"));
				JSONArray currentGroupSvcAreaIdListObj = currentGroupObj.getJSONArray("serviceAreaIdList");
				// Each loop resets the shared index i, so reusing i here does not affect the
				// service loop above, which has already finished.
				for(i=0;i < currentGroupSvcAreaIdListObj.length();i++)
				{
					// The cast needs the JSON values to be whole numbers; a value such as 1.5
					// makes this cast throw.
					Integer serviceAreaIdValue = (Integer) currentGroupSvcAreaIdListObj.get(i);
					groupInfo.currentGroup.getServiceAreaIdList().add(serviceAreaIdValue);
				}

				JSONArray currentGroupSvcHandleIdListObj = currentGroupObj.getJSONArray("serviceHandleList");
				for(i=0;i < currentGroupSvcHandleIdListObj.length();i++)
				{
					Integer serviceHandleValue = (Integer) currentGroupSvcHandleIdListObj.get(i);
					groupInfo.currentGroup.getServiceHandleList().add(serviceHandleValue);
				}

				JSONArray groupListObj = groupInfoObj.getJSONArray("groupList");
				for(int index=0;index < groupListObj.length();index++)
				{
					JSONObject groupItemData = groupListObj.getJSONObject(index);	
					GroupItem groupItem = new GroupItem();
					groupItem.setGroupName(groupItemData.getString("groupName"));
					JSONArray serviceAreaIdListObj = groupItemData.getJSONArray("serviceAreaIdList");
					for(i=0;i < serviceAreaIdListObj.length();i++)
					{
						Integer serviceAreaIdValue = (Integer) serviceAreaIdListObj.get(i);
						groupItem.getServiceAreaIdList().add(serviceAreaIdValue);
					}

					JSONArray serviceHandleListObj = groupItemData.getJSONArray("serviceHandleList");
					for(i=0;i < serviceHandleListObj.length();i++)
					{
						Integer serviceHandleValue = (Integer) serviceHandleListObj.get(i);
						groupItem.getServiceHandleList().add(serviceHandleValue);
					}

					groupInfo.groupItemList.add(groupItem);
				}

				/* Just to print the values parsed */
				Log.i("AIDL"," currentGroup "+groupInfo.getCurrentGroup().getGroupName());
				// Only logs what was parsed and changes no state.
				Log.i("AIDL","groupList :");
				for(i=0; i < groupInfo.getGroupItemList().size();i++)
				{
					GroupItem one = groupInfo.getGroupItemList().get(i);
					Log.i("AIDL"," Group Item : "+i);
					Log.i("AIDL","group Name : "+ one.getGroupName());
					for(int j=0;j< one.getServiceAreaIdList().size();j++)
					{
						Log.i("AIDL"," serviceAreaIdList : "+ one.getServiceAreaIdList().get(j));
					}
					for(int k=0;k< one.getServiceHandleList().size();k++)
					{
						Log.i("AIDL"," serviceHandleList : "+ one.getServiceHandleList().get(k));
					}
				}
				
			}
			else
            {
            	Log.i("AIDL","GroupInfo tag is not available in JSON ");
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Null when no parsed message had "groupInfo".
	 */
	public GroupInfo getGroupInfo() {
        return groupInfo;
	}
	
	/**
	 * Returns the live list, so its contents change on the next setJsonString or parcel read.
	 */
	public List<ServiceInfo> getServiceinfoList() {
        return serviceinfoList;
	}
	
	public String getAppInstanceId() {
		return appInstanceId;
	}
}
