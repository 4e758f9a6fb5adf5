/*
 * Holds one server-described release: its version code and name, the minimum supported version, a
 * comma-separated list of excluded versions, the download URL, a description and the file size. It
 * is Parcelable so the service can put it in a result Bundle and the manager can read it back.
 * writeToParcel and the CREATOR handle the seven fields in the same fixed order.
 */
package com.veltavo.lol.doubi.module.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

public class Upgrade implements Parcelable {

	/**最小版本号*/
	private int minVersion;
	/**版本号*/
	private int versionCode;
	/**版本名字*/
	private String versionName;
	/**下载地址*/
	private String downloadUrl;
	/**版本描述*/
	private String description;
	/**排除版本,逗号分隔*/
	private String excludedVersions;
	/**文件大小*/
	private long fileSize;
	
	public long getFileSize() {
		return fileSize;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setExcludedVersions(String excludedVersions) {
		this.excludedVersions = excludedVersions;
	}

	public String getExcludedVersions() {
		return excludedVersions;
	}

	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int describeContents() {
		return 0;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getMinVersion() {
		return minVersion;
	}

	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	/**
	 * The field order here must match readFromParcel exactly. A new field must be written and read
	 * at the same position, or every later value is read from the wrong slot.
	 */
	public void writeToParcel(Parcel out, int i) {
		out.writeInt(minVersion);
		out.writeInt(versionCode);
		out.writeString(versionName);
		out.writeString(downloadUrl);
		out.writeString(description);
		out.writeString(excludedVersions);
		out.writeLong(fileSize);
	}

	/**
	 * createFromParcel and newArray delegate to helpers that rebuild the object through its
	 * setters.
	 */
	public static final Parcelable.Creator<Upgrade> CREATOR = new Parcelable.Creator<Upgrade>() {
		public Upgrade readFromParcel(Parcel in) {
			Upgrade upgrade = new Upgrade();
			upgrade.setMinVersion(in.readInt());
			upgrade.setVersionCode(in.readInt());
			upgrade.setVersionName(in.readString());
			upgrade.setDownloadUrl(in.readString());
			upgrade.setDescription(in.readString());
			upgrade.setExcludedVersions(in.readString());
			upgrade.setFileSize(in.readLong());
			return upgrade;
		}

		public Upgrade[] newUpgradeArray(int size) {
			return new Upgrade[size];
		}

		@Override
		public Upgrade createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public Upgrade[] newArray(int size) {
			return newUpgradeArray(size);
		}

	};
}
