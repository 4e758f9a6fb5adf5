/*
 * Describes an app the user has collected, stored in the "collection" table through ORMLite and
 * filled from server JSON through Gson. Most fields are both @Expose and persisted, but more is
 * read from JSON without being stored. status and uiPosition are neither, so they hold values only
 * on the live object. equals is not overridden, so two instances with the same appId are distinct
 * objects.
 */
package com.veltavo.lol.doubi.common.db;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collection")
public class Collection implements Serializable {

    public static final int VERSION_OFFICAL = 1;
    public static final int VERSION_NOT_OFFICAL = 0;

    public static final int PACKAGE_NOT_DATA = 0;
    public static final int PACKAGE_DATA = 1;

    /**
     * Matches the appId field name, which ORMLite uses as the column name by default, for queries
     * by app id.
     */
    public static final String ID = "appId";

    /**
     * ORMLite identifies the row to update or delete by this generated id, so setId decides which
     * stored row an update or delete touches.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @Expose
    @DatabaseField
    private String icon;

    @Expose
    @DatabaseField
    private String appId;

    @Expose
    @DatabaseField
    private String appName;

    @Expose
    @DatabaseField
    private int versionCode;

    @Expose
    @DatabaseField
    private int ispackage;

    @Expose
    @DatabaseField
    private int isofficial;

    /**
     * Parsed from JSON but not stored, so a Collection loaded from the table has more at 0.
     */
    @Expose
    private int more;

    @Expose
    @DatabaseField
    private long collectDate;
    @Expose
    @DatabaseField
    private String downloadedUrl;
    @Expose
    @DatabaseField
    private String category;
    @Expose
    @DatabaseField
    private String size;
    private byte status;

    private int uiPosition;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCategory() {
        return category;
    }


    public long getCollectDate() {
        return collectDate;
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

    public String getSize() {
        return size;
    }

    public byte getStatus() {
        return status;
    }

    public int getUiPosition() {
        return uiPosition;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCollectDate(long collectDate) {
        this.collectDate = collectDate;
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

    public void setIsofficial(int isofficial) {
        this.isofficial = isofficial;
    }

    public void setIspackage(int ispackage) {
        this.ispackage = ispackage;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setUiPosition(int uiPosition) {
        this.uiPosition = uiPosition;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
