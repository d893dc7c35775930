/*
 * Describes one game download: its identity, addresses, version, size, saved file, progress
 * counters and two state codes, and carries it as a Parcelable or through Java serialization. Two
 * constructors fill it, the second mapping the download table's column order onto the first.
 * writeToParcel and the CREATOR write and read the same 25 values in one fixed order, so the two
 * must change together. Many getters are aliases that return the same field under another name, so
 * a value set once is seen through all of them.
 */
package com.bridetra.platform.single.gameplus.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Description of one game download that travels between processes as a Parcelable and can also be
 * serialized.
 */
public class GPDownloadItemInput implements Parcelable, Serializable {
    /**
     * Values for the state field; status uses the same constants in the download task.
     */
    public static final int STATE_PENDING = 0;

    /**
     * Each constant is a plain int with no range check; state and status accept any value.
     */
    public static final int STATE_FINISHED = 1;

    public static final int STATE_DOWNLOADING = 2;

    public static final int STATE_FAILED = 3;

    public static final int STATE_PAUSED = 4;

    /**
     * Download state, read through getState, getDlState and getDownloadState; the second
     * constructor fills it from dlState.
     */
    int state;
    
    int replaceOther;

    String gameId;

    String gameName;

    String downloadUrl;

    String iconUrl;

    String bgUrl;

    String packageName;

    String version;
    
    String md5;

    String promotion;

    /**
     * Size as text; the constructor and parcel reading always derive it from packageSize, so
     * setting it directly is lost after a parcel round trip.
     */
    String packageSizeText;

    /**
     * Size in bytes; zero or less is treated as unknown by checkDownloadItem, which then skips its
     * free-space check.
     */
    long packageSize;

    /**
     * Full path of the APK; getFilePath, getLocalPath and getSavePath all return it, and
     * getDownloadTime reads the file's time from it.
     */
    String filePath;
    
    int versionCode;
    
    /**
     * Kept apart from state; the second constructor always sets it to 0, the value of
     * STATE_PENDING.
     */
    int status;
    
    /**
     * Bytes downloaded so far, returned by getCurrent and by four size aliases.
     */
    long current;
    
    /**
     * Expected byte total; only getTotal and getTotalSize read it.
     */
    long total;
    
    int cellularAble;
    
    String pushIcon;
    
    String pushBg;

    /** The APK's file name in the download folder. */
    String saveName;

    /**
     * Has no setter: only the second constructor and the parcel fill it.
     */
    int autoInstall;

    /** 1 for a download started from the SDK's own download list. */
    int downloadManagerFlag;

    /**
     * Set only through setSummary or the parcel; neither constructor fills it.
     */
    String summary;

    /**
     * Has a getter but no setter; only createFromParcel assigns it.
     */
    String description;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public int getReplaceOther() {
        return replaceOther;
    }

    public void setReplaceOther(int replaceOther) {
        this.replaceOther = replaceOther;
    }

    public int getCellularAble() {
        return cellularAble;
    }

    public void setCellularAble(int cellularAble) {
        this.cellularAble = cellularAble;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public GPDownloadItemInput() {
    }

    /**
     * Sets packageSizeText from packageSize, so for example 2048 gives "2048"; saveName,
     * autoInstall, downloadManagerFlag, summary and description stay at their defaults.
     */
    public GPDownloadItemInput(String gameId, String gameName,
            String downloadUrl, String iconUrl, String packageName,
            String filePath, int versionCode, String version, String bgUrl,
            long packageSize, int status, long current, long total, String md5,
            String promotion, int replaceOther, int cellularAble, int state, String pushIcon, String pushBg) {
        super();
        this.gameId = gameId;
        this.gameName = gameName;
        this.downloadUrl = downloadUrl;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.filePath = filePath;
        this.versionCode = versionCode;
        this.version = version;
        this.bgUrl = bgUrl;
        this.packageSizeText = String.valueOf(packageSize);
        this.packageSize = packageSize;
        this.status = status;
        this.current = current;
        this.total = total;
        this.md5 = md5;
        this.promotion = promotion;
        this.replaceOther = replaceOther;
        this.cellularAble = cellularAble;
        this.state = state;
        this.pushIcon = pushIcon;
        this.pushBg = pushBg;
    }

    /**
     * The newer order, that of the download table's columns (gp_download_list): the stored state
     * is the item's state.
     */
    public GPDownloadItemInput(String iconUrl, String gameId, String packageName,
            String displayName, String saveName, String localPath, int versionInt,
            String version, String downloadUrl, long size, int dlState, long current,
            long total, String promotion, String bgUrl, int autoInstall, int replaceOther,
            int cellularAble, String pushIcon, String pushBg, int downloadManagerFlag, String md5) {
        // Maps the column order onto the first constructor: displayName to gameName, localPath to
        // filePath, versionInt to versionCode, size to packageSize, a fixed status of 0 and
        // dlState to state.
        this(gameId, displayName, downloadUrl, iconUrl, packageName, localPath, versionInt,
                version, bgUrl, size, 0, current, total, md5, promotion, replaceOther,
                cellularAble, dlState, pushIcon, pushBg);
        // The three fields that the first constructor doesn't take are set after it returns.
        this.saveName = saveName;
        this.autoInstall = autoInstall;
        this.downloadManagerFlag = downloadManagerFlag;
    }

    /** The download service keeps one task per download address. */
    public String getTaskKey() {
        return downloadUrl;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    /**
     * Writes the same field as setSaveName.
     */
    public void setApkName(String apkName) {
        this.saveName = apkName;
    }

    public int getAutoInstall() {
        return autoInstall;
    }

    public int getDownloadManagerFlag() {
        return downloadManagerFlag;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    // The same fields under the names that the download table, the clients and the screens use.

    public String getName() {
        return gameName;
    }

    public String getDisplayName() {
        return gameName;
    }

    public String getLocalPath() {
        return filePath;
    }

    public String getSavePath() {
        return filePath;
    }

    public void setSavePath(String savePath) {
        this.filePath = savePath;
    }

    public int getVersionInt() {
        return versionCode;
    }

    public long getSize() {
        return packageSize;
    }

    public long getApkSize() {
        return packageSize;
    }

    public long getFileSize() {
        return packageSize;
    }

    public long getFileLength() {
        return packageSize;
    }

    public int getDlState() {
        return state;
    }

    public int getDownloadState() {
        return state;
    }

    public long getCurrentSize() {
        return current;
    }

    public long getCurrentLength() {
        return current;
    }

    public long getDownloadedSize() {
        return current;
    }

    public long getCompleteSize() {
        return current;
    }

    public long getTotalSize() {
        return total;
    }

    /** When the APK was downloaded: its file's last write, 0 without a file. */
    public long getDownloadTime() {
        // A path whose file doesn't exist also gives 0, since File.lastModified returns 0 in that
        // case.
        return filePath == null ? 0 : new java.io.File(filePath).lastModified();
    }

    public String getBg() {
        return bgUrl;
    }

    public int getCellular() {
        return cellularAble;
    }

    public int getIsCellularable() {
        return cellularAble;
    }

    public String getApkMd5() {
        return md5;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getPackageSizeText() {
        return packageSizeText;
    }

    public void setPackageSizeText(String packageSizeText) {
        this.packageSizeText = packageSizeText;
    }

    public long getPackageSize() {
        return packageSize;
    }

    /**
     * Doesn't touch packageSizeText, which keeps its old value until it is set again or rebuilt
     * from a parcel.
     */
    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPushIcon() {
        return pushIcon;
    }

    public void setPushIcon(String pushIcon) {
        this.pushIcon = pushIcon;
    }

    public String getPushBg() {
        return pushBg;
    }

    public void setPushBg(String pushBg) {
        this.pushBg = pushBg;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is written in the exact order createFromParcel reads it; a field added here
        // must be read at the same position there, or every later value shifts. packageSizeText is
        // left out.
        dest.writeString(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.iconUrl);
        dest.writeString(this.packageName);

        dest.writeString(this.filePath);
        dest.writeInt(this.versionCode);
        dest.writeString(this.version);
        dest.writeString(this.bgUrl);
        dest.writeLong(this.packageSize);

        // status, current and total follow the size, in the same order as the first constructor
        // takes them.
        dest.writeInt(this.status);
        dest.writeLong(this.current);
        dest.writeLong(this.total);
        dest.writeString(this.md5);
        dest.writeString(this.promotion);
        dest.writeInt(this.replaceOther);
        dest.writeInt(this.cellularAble);
        dest.writeInt(this.state);
        dest.writeString(this.pushIcon);
        dest.writeString(this.pushBg);
        // These five come after the fields of the first constructor, matching the tail of the read
        // order.
        dest.writeString(this.saveName);
        dest.writeInt(this.autoInstall);
        dest.writeInt(this.downloadManagerFlag);
        dest.writeString(this.summary);
        dest.writeString(this.description);
    }

    public static final Parcelable.Creator<GPDownloadItemInput> CREATOR = new Creator<GPDownloadItemInput>() {

        @Override
        public GPDownloadItemInput createFromParcel(Parcel source) {
            // Builds with the empty constructor and assigns fields directly, so the only derived
            // value set is packageSizeText below.
            GPDownloadItemInput d = new GPDownloadItemInput();
            d.gameId = source.readString();
            d.gameName = source.readString();
            d.downloadUrl = source.readString();
            d.iconUrl = source.readString();
            d.packageName = source.readString();

            d.filePath = source.readString();
            d.versionCode = source.readInt();
            d.version = source.readString();
            d.bgUrl = source.readString();
            d.packageSize = source.readLong();
            // packageSizeText is not written to the parcel, so it is rebuilt from the numeric
            // size.
            d.packageSizeText = String.valueOf(d.packageSize);
            
            d.status = source.readInt();
            d.current = source.readLong();
            d.total = source.readLong();
            d.md5 = source.readString();
            d.promotion = source.readString();
            d.replaceOther = source.readInt();
            d.cellularAble = source.readInt();
            d.state =source.readInt();
            d.pushIcon = source.readString();
            d.pushBg = source.readString();
            d.saveName = source.readString();
            d.autoInstall = source.readInt();
            d.downloadManagerFlag = source.readInt();
            d.summary = source.readString();
            d.description = source.readString();
            return d;
        }

        @Override
        public GPDownloadItemInput[] newArray(int size) {
            // Returns an array of nulls of the given length for the parcel framework to fill.
            return new GPDownloadItemInput[size];
        }
    };

}
