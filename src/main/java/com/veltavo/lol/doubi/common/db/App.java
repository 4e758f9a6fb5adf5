/*
 * Describes one app entry that Gson reads from server JSON and ORMLite stores as a row of the
 * "apps" table. Fields marked @Expose come from JSON and fields marked @DatabaseField are
 * persisted, and the two sets only partly overlap. Download state (status, appSize, progress)
 * lives only in the table, while listing details such as category, size and digest exist only on a
 * parsed object. Two entries with the same appId count as one element in hash-based collections.
 */
package com.veltavo.lol.doubi.common.db;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "apps")
public class App implements Serializable {

    public static final int MORE_YES = 1;
    public static final int MORE_NO = 0;
    public static final int VERSION_OFFICAL = 1;
    public static final int VERSION_NOT_OFFICAL = 0;
    public static final int PACKAGE_NOT_DATA = 0;
    public static final int PACKAGE_DATA = 1;
    /**
     * These strings match the field names appId, status, appSize and progress, which ORMLite uses
     * as column names by default, so queries built with them address those columns.
     */
    public static final String PACKAGE_NAME = "appId";
    public static final String SATUS = "status";
    public static final String SIZE = "appSize";
    public static final String PROGRESS = "progress";

    /**
     * The codes do not follow the download order: pending is 3 while processing is 0. Because the
     * status field defaults to 0, a new App reads as STATUS_DOWNLOADING_PROCESSING until setStatus
     * is called.
     */
    public static final byte STATUS_DOWNLOADING_PENDING = 3;
    public static final byte STATUS_DOWNLOADING_PROCESSING = 0;
    public static final byte STATUS_DOWNLOADING_DONE = 1;
    public static final byte STATUS_DOWNLOADING_PAUSE = 2;
    public static final byte STATUS_NEEDUPDATE_DEFAULT = 4;
    public static final byte STATUS_DEVICE_INSTALLED = 5;
    public static final byte STATUS_DEVICE_NON = 6;
    public static final byte STATUS_DOWNLOADED_UNZIP = 7;
    public static final byte STATUS_IGNORED_UPDATE = 8;

    /**
     * These are values for needupdate, whose default of 0 equals neither constant, so an unset
     * entry matches neither state.
     */
    public static final int NEEDUPDATE_TRUE = 1;
    public static final int NEEDUPDATE_FALSE = 2;
    /**
     * The database generates this on insert, and it plays no part in equals or hashCode, so an
     * unsaved copy and its stored row with the same appId compare equal.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @Expose
    @DatabaseField
    private String downloadedUrl;
    @Expose
    @DatabaseField
    private String appId;
    @Expose
    @DatabaseField
    private String icon;
    @Expose
    @DatabaseField
    private String appName;
    @Expose
    @DatabaseField
    private int versionCode;
    @Expose
    @DatabaseField
    private int needupdate;
    @DatabaseField
    private byte status;
    @DatabaseField
    private long appSize;
    @DatabaseField
    private long progress;

    @Expose
    private long postTime;

    @Expose
    private long contentId;

    @Expose
    private int ispackage;

    @Expose
    private int isofficial;

    @Expose
    private int more;

    @Expose
    private String category;

    @Expose
    private String size;

    @Expose
    private String digest;

    /**
     * Uses only appId through TextUtils.equals, so two entries whose appId is null are also equal
     * and every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof App))
            return false;
        return TextUtils.equals(appId, ((App) o).getAppId());
    }

    /**
     * Matches equals: a null appId hashes to 0 and any other appId uses the string hash, so equal
     * entries share a hash.
     */
    @Override
    public int hashCode() {
        return appId == null ? 0 : appId.hashCode();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getCategory() {
        return category;
    }

    public long getContentId() {
        return contentId;
    }

    public String getDigest() {
        return digest;
    }

    public String getDownloadedUrl() {
        return downloadedUrl;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getIsofficial() {
        return isofficial;
    }

    public int getIspackage() {
        return ispackage;
    }

    public int getMore() {
        return more;
    }

    public int getNeedupdate() {
        return needupdate;
    }

    public long getPostTime() {
        return postTime;
    }

    public long getProgress() {
        return progress;
    }

    public String getSize() {
        return size;
    }

    public byte getStatus() {
        return status;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setAppSize(final long appSize) {
        this.appSize = appSize;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContentId(final long contentId) {
        this.contentId = contentId;
    }

    public void setDigest(final String digest) {
        this.digest = digest;
    }

    public void setDownloadedUrl(String downloadedUrl) {
        this.downloadedUrl = downloadedUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsofficial(final int isofficial) {
        this.isofficial = isofficial;
    }

    public void setIspackage(final int ispackage) {
        this.ispackage = ispackage;
    }

    public void setMore(final int more) {
        this.more = more;
    }

    public void setNeedupdate(final int needupdate) {
        this.needupdate = needupdate;
    }

    public void setPostTime(final long postTime) {
        this.postTime = postTime;
    }

    public void setProgress(final long progress) {
        this.progress = progress;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setVersionCode(final int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Prints every field, persisted or JSON-only, then appends Object's toString, which adds the
     * class name and identity hash after the brace.
     */
    @Override
    public String toString() {
        return "App{" +
                "id=" + id +
                ", appId='" + appId + '\'' +
                ", downloadedUrl='" + downloadedUrl + '\'' +
                ", icon='" + icon + '\'' +
                ", appName='" + appName + '\'' +
                ", versionCode=" + versionCode +
                ", needupdate=" + needupdate +
                ", status=" + status +
                ", appSize=" + appSize +
                ", progress=" + progress +
                ", postTime=" + postTime +
                ", contentId=" + contentId +
                ", ispackage=" + ispackage +
                ", isofficial=" + isofficial +
                ", category='" + category + '\'' +
                ", size='" + size + '\'' +
                ", digest='" + digest + '\'' +
                "} " + super.toString();
    }
}
