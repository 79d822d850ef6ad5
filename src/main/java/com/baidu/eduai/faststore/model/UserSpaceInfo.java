/*
 * Holds the space lists returned by the server and turns them into one ordered list for choosing a
 * space. Gson fills latestSpace and createSpace. getSpaceList merges them into allSpaceList, then
 * either reorders that list around the previously used space or reduces it to one trial space for
 * unverified accounts. It also flags the first entry so getLatestSpace can find it later.
 * getLatestSpace with no argument reads the list built by the last getSpaceList call.
 */
package com.baidu.eduai.faststore.model;

import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.logger.Logger;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class UserSpaceInfo implements Serializable {
    /**
     * 最新创建的空间
     */
    @SerializedName("latest")
    public UserSpace latestSpace;

    @SerializedName("list")
    private CreatedSpace createSpace;

    /**
     * Filled only by getSpaceList, which appends to it without clearing it first.
     */
    private ArrayList<UserSpace> allSpaceList = new ArrayList<>();

    /**
     * The merged order is the latest space, then class spaces, then personal spaces. A latest
     * space with id 0 counts as absent.
     */
    public ArrayList<UserSpace> getSpaceList(int originalSpaceId) {
        Logger.d("UserSpaceInfo originalSpaceId %s", originalSpaceId);
        if (latestSpace != null && latestSpace.spaceId != 0) { // 如果有最新的空间，则加入其中
            allSpaceList.add(latestSpace);
        }

        if (createSpace != null) {
            if (createSpace.classCreateList != null) { // 如果有班级空间，加入空间列表
                allSpaceList.addAll(createSpace.classCreateList);
            }
            if (createSpace.customCretetList != null) {
                allSpaceList.addAll(createSpace.customCretetList);
            }
        }

        // 1、尝试寻找当前的空间是否存在  2、尝试找到普通用户的体验空间，并且把存在的清除，在第一位添加体验空间
        int currentSpaceIndex = -1;
        UserSpace redirectFreeSpace = null;
        UserSpace freeSpace;
        // One pass does both searches. If originalSpaceId occurs more than once, for example as
        // the latest space and again in a list, the last index wins.
        for (int index = 0; index < allSpaceList.size(); index++) {
            freeSpace = allSpaceList.get(index);
            // Tag "4" marks the trial space. For an unverified account its name gets a suffix, and
            // a copy holding only the tag, name and id is kept.
            if (freeSpace.spaceTag.equals("4")) {
                if (!UserContext.isAccountVerified()) { // 找到了普通用户的空间
                    freeSpace.name = freeSpace.name + " （普通用户可以免费体验哦)";
                    redirectFreeSpace = new UserSpace();
                    redirectFreeSpace.spaceTag = freeSpace.spaceTag;
                    redirectFreeSpace.name = freeSpace.name;
                    redirectFreeSpace.spaceId = freeSpace.spaceId;
                }
            }
            if (freeSpace.spaceId == originalSpaceId) {
                Logger.d("UserSpaceInfo find originalSpace index : %d", index);
                currentSpaceIndex = index;
            }
        }

        // 如果存在普通用户的教育空间，则移除其他空间，该空间适用于普通用户
        if (redirectFreeSpace != null) {
            // The trial copy replaces every space, and this branch sets no isLatest, so
            // getLatestSpace returns null afterwards.
            allSpaceList.clear();
            allSpaceList.add(redirectFreeSpace);
        } else {
            // 如果利用接口没有获得空间，则至少有一个默认的空间
            if (allSpaceList.size() == 0) {
                // With nothing from the server, a placeholder space with id 0 is added, so index 0
                // below always exists.
                UserSpace defaultSpace = new UserSpace();
                defaultSpace.spaceId = 0;
                defaultSpace.name = "掌上助教";
                if (allSpaceList.size() > 1) {
                    allSpaceList.add(1, defaultSpace);
                } else {
                    allSpaceList.add(defaultSpace);
                }
            }
            // 寻找上次一次选择的空间，置于第一个位置，保证下一次default选择的空间正确
            allSpaceList.get(0).isLatest = true;
            // Example: with original id 7 and list [5, 3, 7], index 0 holds 5 and
            // currentSpaceIndex is 2, so 7 moves to the front, giving [7, 5, 3]. isLatest was set
            // before the move, so it stays on 5.
            if (allSpaceList.get(0).spaceId != originalSpaceId && currentSpaceIndex != -1) {
                UserSpace switchedSpace = allSpaceList.get(currentSpaceIndex);
                allSpaceList.remove(currentSpaceIndex); // 最后一次使用的空间移除
                allSpaceList.add(0, switchedSpace);
            }
        }

        return allSpaceList;
    }

    public UserSpace getLatestSpace() {
        Iterator<UserSpace> iterator = allSpaceList.iterator();
        while (iterator.hasNext()) {
            UserSpace space = iterator.next();
            if (space.isLatest) {
                return space;
            }
        }
        return null;
    }

    /**
     * Same scan as getLatestSpace, but over a given list such as one returned by getSpaceList. It
     * returns the first entry flagged isLatest, or null.
     */
    public UserSpace getLatestSpace(ArrayList<UserSpace> spaceArrayList) {
        Iterator<UserSpace> iterator = spaceArrayList.iterator();
        while (iterator.hasNext()) {
            UserSpace space = iterator.next();
            if (space.isLatest) {
                return space;
            }
        }
        return null;
    }

    //空间
    public static class UserSpace {
        @SerializedName("title")
        public String name;

        @SerializedName("space_id")
        public int spaceId;

        @SerializedName("space_tag")
        public String spaceTag;

        /**
         * Set true by getSpaceList on the first entry of the merged list. Both getLatestSpace
         * methods look for this flag.
         */
        public boolean isLatest;

        public int type;
    }

    //班级列表 个人列表
    public static class CreatedSpace {
        //班级空间
        @SerializedName("class_create")
        public ArrayList<UserSpace> classCreateList;

        //个人空间
        @SerializedName("my_create")
        public ArrayList<UserSpace> customCretetList;
    }
}
