/*
 * Stand-in for the host SDK's UserExtraData: the game's role data.
 */
package com.mg.gamesdk.bean;

public class UserExtraData {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String updateTime;
}
