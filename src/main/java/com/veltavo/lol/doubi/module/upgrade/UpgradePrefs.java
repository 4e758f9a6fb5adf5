/*
 * Stores one pending upgrade record in the private "upgrade" SharedPreferences file and rebuilds
 * an Upgrade object from it. saveUpgrade and loadUpgrade use the same keys, so each value written
 * under a key is read back by the matching setter.
 */
package com.veltavo.lol.doubi.module.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltavo.lol.doubi.util.AppInfoUtil;

public class UpgradePrefs {
    public static Upgrade loadUpgrade(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
        // The new version code marks that saveUpgrade has run; without it the caller gets null
        // rather than an Upgrade filled with defaults.
        if (!prefs.contains("newVersionCode")) {
            return null;
        }
        Upgrade upgrade = new Upgrade();
        upgrade.setDownloadUrl(prefs.getString("apkUrl", ""));
        upgrade.setExcludedVersions(prefs.getString("badVersion", ""));
        upgrade.setDescription(prefs.getString("description", ""));
        upgrade.setMinVersion(prefs.getInt("minVersionCode", 0));
        upgrade.setVersionCode(prefs.getInt("newVersionCode", AppInfoUtil.getVersionCode(context)));
        upgrade.setVersionName(prefs.getString("newVersionName", AppInfoUtil.getVersionName(context)));
        // The file size is kept under the key "time", matching saveUpgrade.
        upgrade.setFileSize(prefs.getLong("time", 0l));
        return upgrade;
    }

    public static void saveUpgrade(Context context, Upgrade upgrade) {
        SharedPreferences prefs = context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("minVersionCode", upgrade.getMinVersion());
        editor.putInt("newVersionCode", upgrade.getVersionCode());
        editor.putString("description", upgrade.getDescription());
        editor.putString("badVersion", upgrade.getExcludedVersions());
        editor.putString("newVersionName", upgrade.getVersionName());
        editor.putLong("time", upgrade.getFileSize());
        editor.putString("apkUrl", upgrade.getDownloadUrl());
        // Also stamps the save with the current wall-clock milliseconds under its own key.
        editor.putLong("upgradeTime", System.currentTimeMillis());
        // commit writes to disk synchronously on the calling thread and returns only after the
        // write finishes.
        editor.commit();
    }
}
