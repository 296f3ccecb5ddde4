/*
 * Holds the role data a game reports through IAdapter.setGameRoleInfo and passes again with pay.
 * Every field, level, VIP and balance included, is a String with no checks, so any value or null
 * is kept as given.
 */
package com.dordavex.rh.entity;

/**
 * 游戏上报的角色信息
 */
public class GameRoleInfo {
    private String roleId;//角色id
    private String roleName;//角色名
    private String roleLevel;//角色等级
    private String vip;//vip等级
    private String zoneId;//区服id
    private String zoneName;//区服名
    private String balance;//余额
    /**
     * Not checked against the listed scenes; GameActivity sets "enterServer" just before paying.
     */
    private String scene_Id;//场景：createRole / enterServer / levelUp

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getScene_Id() {
        return scene_Id;
    }

    public void setScene_Id(String scene_Id) {
        this.scene_Id = scene_Id;
    }
}
