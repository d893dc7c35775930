/*
 * Describes one banner ad entry. Ints hold style, timing, flags and strategy, and strings hold
 * icons, links, names, ids and package details. Fields use snake-case names while accessors use
 * camel case, so banStyle reads ban_style. toString prints the snake-case names. Nothing is
 * validated: ints stay 0 and strings null until set. It extends ResponseData, so it also carries
 * whatever that type declares.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.ResponseData;
import java.io.Serializable;

public class DKAdsBannerGameData extends ResponseData implements Serializable {
    /**
     * This is the fixed serialization id. Changing it makes instances serialized under the old id
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The snake-case field names are used only in this class and its toString. Outside code sees
     * the camel-case accessors.
     */
    private int ban_style;
    private int ban_time;
    private String ban_icon;
    private String ban_dl;
    private String ban_gname;
    private String ban_gid;
    private String ban_apkname;
    /**
     * The apk size is a string, so no arithmetic or unit conversion happens on it here.
     */
    private String ban_apksize;
    /**
     * hdown_flag is an int flag kept next to hdown_apkname. The two are set separately and nothing
     * links them.
     */
    private int hdown_flag;
    private String hdown_apkname;
    private String dldesc;
    private String packagename;
    private int ban_lottery;
    private String popularize_url;
    private int open_type;
    private int poptime;
    private int disstrategy;
    /**
     * game_icon is separate from ban_icon, and each has its own accessor pair.
     */
    private String game_icon;

    public int getBanStyle() {
        return ban_style;
    }

    public void setBanStyle(int banStyle) {
        this.ban_style = banStyle;
    }

    public int getBanTime() {
        return ban_time;
    }

    public void setBanTime(int banTime) {
        this.ban_time = banTime;
    }

    public String getBanIcon() {
        return ban_icon;
    }

    public void setBanIcon(String banIcon) {
        this.ban_icon = banIcon;
    }

    public String getBanDl() {
        return ban_dl;
    }

    public void setBanDl(String banDl) {
        this.ban_dl = banDl;
    }

    public String getBanGname() {
        return ban_gname;
    }

    public void setBanGname(String banGname) {
        this.ban_gname = banGname;
    }

    public String getBanGid() {
        return ban_gid;
    }

    public void setBanGid(String banGid) {
        this.ban_gid = banGid;
    }

    public String getBanApkname() {
        return ban_apkname;
    }

    public void setBanApkname(String banApkname) {
        this.ban_apkname = banApkname;
    }

    public String getBanApksize() {
        return ban_apksize;
    }

    public void setBanApksize(String banApksize) {
        this.ban_apksize = banApksize;
    }

    public int getHdownFlag() {
        return hdown_flag;
    }

    public void setHdownFlag(int hdownFlag) {
        this.hdown_flag = hdownFlag;
    }

    public String getHdownApkname() {
        return hdown_apkname;
    }

    public void setHdownApkname(String hdownApkname) {
        this.hdown_apkname = hdownApkname;
    }

    public String getDldesc() {
        return dldesc;
    }

    public void setDldesc(String dldesc) {
        this.dldesc = dldesc;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public int getBanLottery() {
        return ban_lottery;
    }

    public void setBanLottery(int banLottery) {
        this.ban_lottery = banLottery;
    }

    /**
     * Static accessor that returns the serialVersionUID constant without needing an instance.
     */
    public static long getSerialVersion() {
        return serialVersionUID;
    }

    public String getPopularizeUrl() {
        return popularize_url;
    }

    public void setPopularizeUrl(String popularizeUrl) {
        this.popularize_url = popularizeUrl;
    }

    public int getOpenType() {
        return open_type;
    }

    public void setOpenType(int openType) {
        this.open_type = openType;
    }

    public int getPoptime() {
        return poptime;
    }

    public void setPoptime(int poptime) {
        this.poptime = poptime;
    }

    public int getDisstrategy() {
        return disstrategy;
    }

    public void setDisstrategy(int disstrategy) {
        this.disstrategy = disstrategy;
    }

    public String getGameIcon() {
        return game_icon;
    }

    public void setGameIcon(String gameIcon) {
        this.game_icon = gameIcon;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null string prints as 'null', while int
        // fields print bare.
        return "DKAdsBannerGameData{" +
                "ban_style=" + ban_style +
                ", ban_time=" + ban_time +
                ", ban_icon='" + ban_icon + '\'' +
                ", ban_dl='" + ban_dl + '\'' +
                ", ban_gname='" + ban_gname + '\'' +
                ", ban_gid='" + ban_gid + '\'' +
                ", ban_apkname='" + ban_apkname + '\'' +
                ", ban_apksize='" + ban_apksize + '\'' +
                ", hdown_flag=" + hdown_flag +
                ", hdown_apkname='" + hdown_apkname + '\'' +
                ", dldesc='" + dldesc + '\'' +
                ", packagename='" + packagename + '\'' +
                ", ban_lottery=" + ban_lottery +
                ", popularize_url='" + popularize_url + '\'' +
                ", open_type=" + open_type +
                ", poptime=" + poptime +
                ", disstrategy=" + disstrategy +
                ", game_icon='" + game_icon + '\'' +
                '}';
    }
}
