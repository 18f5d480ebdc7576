package com.qualcomm.ltebc.aidl;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of service areas and the service handles that belong to it.
 */
public class GroupItem {

    private String groupName;
    private List<Integer> serviceAreaIdList = new ArrayList<Integer>();
    private List<Integer> serviceHandleList = new ArrayList<Integer>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Integer> getServiceAreaIdList() {
        return serviceAreaIdList;
    }

    public List<Integer> getServiceHandleList() {
        return serviceHandleList;
    }
}
