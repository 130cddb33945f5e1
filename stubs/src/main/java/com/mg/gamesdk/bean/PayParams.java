/*
 * Stand-in for the host SDK's PayParams: the game's order, handed to the plug-in's pay page.
 */
package com.mg.gamesdk.bean;

import java.io.Serializable;

public class PayParams implements Serializable {
    public String serverId;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String cpOrderNum;
    public String totalFee;
    public String ext;
}
