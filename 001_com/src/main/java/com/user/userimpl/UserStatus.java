/*
 * Holds the account's open id and group id with getters and a debug toString; nothing in the class
 * itself assigns them, so they stay null unless filled from outside.
 */
package com.user.userimpl;

/**
 * The user app's account: its open id and the id of the face group its users are kept in.
 */
public class UserStatus {

    private String openId;
    private String groupId;

    public String getOpenId() {
        return openId;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        return "UserStatus{openId='" + openId + "', groupId='" + groupId + "'}";
    }
}
