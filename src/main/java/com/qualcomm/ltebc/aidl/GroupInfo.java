package com.qualcomm.ltebc.aidl;

import java.util.ArrayList;
import java.util.List;

/**
 * The group the device is in now and every group the service list names.
 */
public class GroupInfo {

    GroupItem currentGroup = new GroupItem();
    List<GroupItem> groupItemList = new ArrayList<GroupItem>();

    public GroupItem getCurrentGroup() {
        return currentGroup;
    }

    public List<GroupItem> getGroupItemList() {
        return groupItemList;
    }
}
