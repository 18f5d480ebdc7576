/*
 * Parses a registration JSON message into a list of service entries and an optional group
 * description, and crosses Binder as nothing but that raw JSON string. setJsonString and the
 * Parcel constructor both store the string and call parseJson, which clears the previous list and
 * group info and rebuilds them from message.appInstanceId, message.body.serviceInfoList and the
 * optional message.body.groupInfo. writeToParcel writes only the stored string, so the receiving
 * process repeats the whole parse. The getters hand out the internal list and group object
 * themselves, and a later parse refills them.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @ingroup lbciservices
 *  @brief Information sent by application upon successful registration
*/
public class FdServices implements Parcelable {

    // @brief List of serviceInfo {@link ServiceInfo} sent by MSP
    //        These entries are applicable for the appInstanceId
    private List<ServiceInfo> serviceinfoList = new ArrayList<ServiceInfo>();

    /**
     * Read from message.appInstanceId. parseJson does not reset it, so a string whose message
     * lacks that key keeps the value from an earlier parse.
     */
    private String appInstanceId;
    /**
     * Stays null unless the body has a groupInfo key. It is assigned a new object before its
     * contents are read, so an error inside the group block leaves it partly filled.
     */
    private GroupInfo groupInfo = null;

    /**
    * @brief FDServices default constructor
    */
    public FdServices(){
    }

    /**
     * Parcel constructor: state is rebuilt by parsing the one JSON string that writeToParcel
     * wrote. jsonString keeps that string, so the copy can be parcelled again.
     */
    FdServices(Parcel in) {
        readFromParcel(in);
    }

    /**
     * createFromParcel builds the instance through the Parcel constructor, which re-parses the
     * JSON. newArray only allocates the typed array.
     */
    public static final Creator<FdServices> CREATOR = new Creator<FdServices>() {
        @Override
        public FdServices createFromParcel(Parcel in) {
            return new FdServices(in);
        }

        @Override
        public FdServices[] newArray(int size) {
            return new FdServices[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    /**
     * Only the raw JSON crosses the parcel, never the parsed list. An object that never got a
     * string writes null and arrives with an empty list, null group info and a null appInstanceId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(jsonString); }


    private String jsonString;

    /**
     * Reads exactly the one string writeToParcel wrote, so reader and writer stay in step.
     */
    void readFromParcel(Parcel in){
        jsonString = in.readString();
        parseJson(jsonString);
    }

    /**
     * Replaces the stored string and parses it at once, so the getters reflect the new message as
     * soon as this returns.
     */
    public void setJsonString(String msgJsonStr){
        jsonString = msgJsonStr;
        parseJson(jsonString);
    }

    /**
     * A JSONException outside the inner try blocks ends the whole parse. Entries appended before
     * it stay in the list, and the entry being built is dropped.
     */
    private void parseJson(String jsonStr){
        JSONArray serviceInfoListObj;
        JSONArray fileUriListObj;
        JSONArray serviceNameListObj;
        JSONObject serviceInfoJsonData;
        JSONObject serviceNameJsonData;
        JSONObject fileUriListJsonData;
        String fileUri;
        // Cleared first so a re-parse replaces the list and the group info instead of keeping
        // the previous ones.
        serviceinfoList.clear();
        groupInfo = null;
        if(jsonStr != null) {
            try {
                JSONObject jObject = new JSONObject(jsonStr);
                JSONObject messageObject = jObject.getJSONObject("message");
                appInstanceId = messageObject.getString("appInstanceId");

                JSONObject bodyObject = messageObject.getJSONObject("body");
                serviceInfoListObj = bodyObject.getJSONArray("serviceInfoList");

                for(int i =0 ; i < serviceInfoListObj.length(); i++) {
                    ServiceInfo tempServiceInfo = new ServiceInfo();
                    serviceInfoJsonData = serviceInfoListObj.getJSONObject(i);

                    // These five keys are required. A missing or mistyped one throws to the outer
                    // catch and stops all further parsing.
                    tempServiceInfo.serviceClass = serviceInfoJsonData.getString("serviceClass");
                    tempServiceInfo.serviceLanguage = serviceInfoJsonData.getString("serviceLanguage");
                    tempServiceInfo.serviceId = serviceInfoJsonData.getString("serviceId");
                    tempServiceInfo.serviceHandle = serviceInfoJsonData.getInt("serviceHandle");
                    tempServiceInfo.serviceAvailability = serviceInfoJsonData.getInt("serviceAvailability");

                    try{
                    // optLong gives 0 when the key is absent or not a number, so 0 means no start
                    // time. The value is in seconds: 1000 becomes new Date(1000000), which is 1000
                    // seconds after the Unix epoch.
                    long unixTime = serviceInfoJsonData.optLong("sessionStartTime");
                    if (unixTime != 0) {
                        tempServiceInfo.sessionStartTime = new Date(unixTime*1000);
                        Log.d("AIDL", "FdService sessionStartTime  from MSP in Date Format :"+tempServiceInfo.sessionStartTime.toString());
                    }
                    else{
                            tempServiceInfo.sessionStartTime = null;
                    }
                        Log.d("AIDL", "FdService sessionStartTime  from MSP : "+unixTime);
                    } catch (Exception e){
                        tempServiceInfo.sessionStartTime = null;
                        Log.d("AIDL", "FdService sessionStartTime set to NULL ");
                    }
                    try{
                        // Follows the same rule as the start time: absent or 0 gives null, and any
                        // other value is seconds multiplied by 1000.
                        long unixEndTime = serviceInfoJsonData.optLong("sessionEndTime");
                        if (unixEndTime != 0) {
                            tempServiceInfo.sessionEndTime = new Date(unixEndTime*1000);
                            Log.d("AIDL", "FdService sessionEndTime  from MSP in Date Format :"+tempServiceInfo.sessionEndTime.toString());
                        }
                        else{
                            tempServiceInfo.sessionEndTime = null;
                        }
                        Log.d("AIDL", "FdService sessionEndTime from MSP :"+unixEndTime);
                    } catch (Exception e){
                        tempServiceInfo.sessionEndTime = null;
                        Log.d("AIDL", "FdService sessionEndTime set to NULL ");
                    }

                    // serviceName is required. Within each element, optString yields an empty
                    // string for a missing lang or name instead of failing.
                    serviceNameListObj = serviceInfoJsonData.getJSONArray("serviceName");

                    for(int j = 0 ; j < serviceNameListObj.length(); j++) {
                        // ServiceName is an inner class of ServiceInfo, so each name is created
                        // through, and bound to, the entry it belongs to.
                        ServiceInfo.ServiceName tempServiceName = Objects.requireNonNull(tempServiceInfo).new ServiceName();
                        serviceNameJsonData = serviceNameListObj.getJSONObject(j);
                        tempServiceName.lang = serviceNameJsonData.optString("lang");
                        tempServiceName.name = serviceNameJsonData.optString("name");

                        tempServiceInfo.serviceNameList.add(tempServiceName);
                    }
                    try{
                        // fileUriList is optional. A missing key is logged and the entry keeps an
                        // empty URI list. An element that is not an object, or that lacks fileUri,
                        // ends the loop there and keeps the URIs read before it.
                        fileUriListObj = serviceInfoJsonData.getJSONArray("fileUriList");
                        if(fileUriListObj != null && fileUriListObj.length() > 0) {
                            for(int index = 0; index <fileUriListObj.length(); index++) {
                                fileUriListJsonData = fileUriListObj.getJSONObject(index);
                                if(fileUriListJsonData != null) {
                                    fileUri = fileUriListJsonData.getString("fileUri");
                                    tempServiceInfo.fileUriList.add(fileUri);
                                }
                            }
                        }
                    }catch (Exception e){
                        Log.d("AIDL", "Exception while Parsing fileUriList "+e.getMessage());
                    }

                    try {
                         JSONArray serviceAnnouncementServiceAreaIdListObj = serviceInfoJsonData.getJSONArray("serviceAnnouncementServiceAreaIdList");


                        for (int itr = 0; itr < serviceAnnouncementServiceAreaIdListObj.length(); itr++) {
                            // The cast needs each element to be held as an Integer. Any other
                            // value throws ClassCastException, which the catch below logs. That
                            // ends this list early but keeps the entry.
                            Integer serviceAreaIdValue = (Integer) serviceAnnouncementServiceAreaIdListObj.get(itr);
                            tempServiceInfo.serviceAnnouncementServiceAreaIdList.add(serviceAreaIdValue);
                        }
                    }
                    catch (Exception e){
                        Log.d("AIDL", "serviceAnnouncementServiceAreaIdList is not available " + e.toString());
                    }

                    // The entry is appended only after all its fields are read, so a required key
                    // failing above never leaves a half-filled entry in the list.
                    serviceinfoList.add(tempServiceInfo);
                }

                // groupInfo itself is optional. Once it is present, currentGroup with groupName,
                // serviceAreaIdList and serviceHandleList, and then groupList, are all read with
                // required getters.
                if(bodyObject.has("groupInfo")) {

                    groupInfo = new GroupInfo();
                    JSONObject groupInfoObj = bodyObject.getJSONObject("groupInfo");

                    JSONObject currentGroupObj = groupInfoObj.getJSONObject("currentGroup");

                    groupInfo.getCurrentGroup().setGroupName(currentGroupObj.getString("groupName"));

                    JSONArray currentGroupSvcAreaIdListObj = currentGroupObj.getJSONArray("serviceAreaIdList");

                    for (int itr = 0; itr < currentGroupSvcAreaIdListObj.length(); itr++) {
                        Integer serviceAreaIdValue = (Integer) currentGroupSvcAreaIdListObj.get(itr);
                        groupInfo.getCurrentGroup().getServiceAreaIdList().add(serviceAreaIdValue);
                    }

                    JSONArray currentGroupSvcHandleIdListObj = currentGroupObj.getJSONArray("serviceHandleList");

                    for (int itr = 0; itr < currentGroupSvcHandleIdListObj.length(); itr++) {
                        Integer serviceHandleValue = (Integer) currentGroupSvcHandleIdListObj.get(itr);
                        groupInfo.getCurrentGroup().getServiceHandleList().add(serviceHandleValue);
                    }

                    JSONArray groupListObj = groupInfoObj.getJSONArray("groupList");

                    // Each groupList element becomes its own GroupItem with the same three keys as
                    // currentGroup, appended in JSON order.
                    for (int index = 0 ; index < groupListObj.length(); index++) {

                        JSONObject groupItemData = groupListObj.getJSONObject(index);
                        GroupItem groupItem = new GroupItem();

                        groupItem.setGroupName(groupItemData.getString("groupName"));

                        JSONArray serviceAreaIdListObj = groupItemData.getJSONArray("serviceAreaIdList");

                        for (int itr = 0; itr < serviceAreaIdListObj.length(); itr++) {
                            Integer serviceAreaIdValue = (Integer) serviceAreaIdListObj.get(itr);
                            groupItem.getServiceAreaIdList().add(serviceAreaIdValue);
                        }

                        JSONArray serviceHandleListObj = groupItemData.getJSONArray("serviceHandleList");

                        for (int itr = 0; itr < serviceHandleListObj.length(); itr++) {
                            Integer serviceHandleValue = (Integer) serviceHandleListObj.get(itr);
                            groupItem.getServiceHandleList().add(serviceHandleValue);
                        }
                        groupInfo.getGroupItemList().add(groupItem);
                    }
                    // Logs the current group's name and then every groupList item. The current
                    // group's own id and handle lists are not logged.
                    Log.i("AIDL"," currentGroup " + groupInfo.getCurrentGroup().getGroupName());
                    Log.i("AIDL", "groupList :");
                    for(int i = 0; i < groupInfo.getGroupItemList().size(); i++) {
                        GroupItem one = groupInfo.getGroupItemList().get(i);

                        Log.i("AIDL", " Group Item : " + i);
                        Log.i("AIDL", "group Name : " + one.getGroupName());

                        for(int j = 0; j < one.getServiceAreaIdList().size(); j++) {
                            Log.i("AIDL", " serviceAreaIdList : " + one.getServiceAreaIdList().get(j));
                        }

                        for(int k = 0; k <one.getServiceHandleList().size(); k++) {
                            Log.i("AIDL", " serviceHandleList : " + one.getServiceHandleList().get(k));
                        }
                    }
                }
                else{
                    Log.i("AIDL","GroupInfo tag is not available in JSON ");
                }

            } catch (JSONException e) {
                // A malformed string or a missing required key ends up here. The stack trace is
                // printed, and the object keeps whatever was parsed before the failure.
                e.printStackTrace();
            }
        }
    }

    public GroupInfo getGroupInfo() {
        return this.groupInfo;
    }

    /**
     * Returns the internal list itself. A later setJsonString clears and refills this same list,
     * and callers still holding it see that change.
     */
    public List<ServiceInfo> getServiceinfoList() {
        return serviceinfoList;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

}
