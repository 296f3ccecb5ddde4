/*
 * Holds a role report under the SDK's own field names; roleid, rolelv and serverid match
 * GameRoleInfo's roleId, roleLevel and zoneId in meaning. Only gold is an int, while diamond,
 * level and VIP are Strings.
 */
package com.dy.dysdklib.bean;

/**
 * 描述：游戏上报的角色信息
 */
public class MVPPlayerBean {

    // 角色id
    private String roleid;
    // 角色名称
    private String rolename;
    // 角色等级
    private String rolelv;
    // vip等级
    private String rolevip;
    // 区服id
    private String serverid;
    // 区服名称
    private String servername;
    // 金币
    private int gold;
    // 钻石
    private String diamond;
    // 职业
    private String profession;

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelv() {
        return rolelv;
    }

    public void setRolelv(String rolelv) {
        this.rolelv = rolelv;
    }

    public String getRolevip() {
        return rolevip;
    }

    public void setRolevip(String rolevip) {
        this.rolevip = rolevip;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    /**
     * Reads 0 when never set, while the String fields read null.
     */
    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    /**
     * Has no counterpart in GameRoleInfo.
     */
    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
