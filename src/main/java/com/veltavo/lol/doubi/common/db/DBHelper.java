/*
 * Opens the SQLite file data.db at schema version 3 through ORMLite and serves a cached DAO for
 * LastestFragmentModel rows keyed by String. The table is created on first open. An upgrade from
 * any version below 3 drops it and recreates it empty.
 */
package com.veltavo.lol.doubi.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    public static final int DATABASE_VERSION = 3;

    public static final String DATABASE_NAME = "data.db";
    /**
     * getJokeDao creates this on first use and then reuses it. close clears it only when modelName
     * is "LastestFragmentModel"; with any other name, or a null one, the cached DAO outlives
     * close.
     */
    private Dao<LastestFragmentModel, String> mJokesDao;
    private String modelName;

    public DBHelper(Context context, String modelName) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (modelName != null) {
            this.modelName = modelName;
        }
    }

    @Override
    public void close() {
        super.close();
        if ("LastestFragmentModel".equals(modelName)) {
            mJokesDao = null;
        }
    }

    /*
     * 获取 LastestFragmentModel 的 dao
	 */
    public Dao<LastestFragmentModel, String> getJokeDao() throws SQLException {
        // The first call builds the DAO through getDao, and later calls return that same instance
        // until close clears it.
        if (mJokesDao == null) {
            mJokesDao = getDao(LastestFragmentModel.class);
        }
        return mJokesDao;
    }

    /*
     * 创建数据表
	 */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is logged, not thrown, so the helper still opens even though the table may be
        // absent.
        try {
            TableUtils.createTable(connectionSource, LastestFragmentModel.class);
        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Example: moving from version 2 to 3 drops the table, ignoring errors if it does not
        // exist, and rebuilds it empty. At version 3 or later nothing changes.
        if (oldVersion < 3) {//版本小于3的时候，删除旧表，创建新表
            try {
                TableUtils.dropTable(connectionSource, LastestFragmentModel.class, true);
                onCreate(database, connectionSource);
            } catch (SQLException e) {
                Log.e(DBHelper.class.getName(), "Can't drop databases", e);
            }
        }

    }


}
