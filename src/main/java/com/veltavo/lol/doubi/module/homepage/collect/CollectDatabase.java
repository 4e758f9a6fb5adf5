/*
 * Stores favorite LastestFragmentModel records in a local ORMLite database behind a single
 * process-wide instance. Each public operation is synchronized and opens the helper through
 * getDao, which raises a usage count and rebuilds the DBHelper if it was closed. Each operation
 * then calls closeHelper in a finally block, which lowers the count and closes the helper at zero.
 * Because every call pairs one open with one close, the helper is closed after each operation and
 * rebuilt by the next. Database errors are caught and reported as null or false.
 */
package com.veltavo.lol.doubi.module.homepage.collect;

import android.content.Context;

import com.androidplus.util.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.veltavo.lol.doubi.common.db.DBHelper;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;

import java.sql.SQLException;
import java.util.List;

public class CollectDatabase {
    private Context appContext;

    private int openCount = 0;
    private DBHelper dbHelper;

    private static CollectDatabase instance;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold onto
     * an activity.
     */
    private CollectDatabase(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        dbHelper = new DBHelper(this.appContext, "LastestFragmentModel");
    }

    /**
     * Only the first caller's context is used; later calls ignore their argument.
     */
    public static CollectDatabase getInstance(Context context) {
        synchronized (CollectDatabase.class) {
            if (instance == null) {
                instance = new CollectDatabase(context);
            }
            return instance;
        }
    }

    /**
     * openHelper raises the count before the DAO is fetched, so even if fetching throws, the
     * caller's closeHelper in finally keeps the count balanced.
     */
    private Dao<LastestFragmentModel, String> getDao() throws SQLException {
        openHelper();
        return dbHelper.getJokeDao();
    }

    private synchronized void openHelper() {
        openCount++;
        if (dbHelper == null) {
            dbHelper = new DBHelper(appContext, "LastestFragmentModel");
        }
    }

    private synchronized void closeHelper() {
        openCount--;
        // At zero or below, the helper is closed and nulled, which is what makes openHelper build
        // a new one next time.
        if (openCount <= 0) {
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
    }

    /**
     * 通过id查找记录
     */
    public synchronized  LastestFragmentModel findById(String id) {
        // Stays null when no row has this id or any exception occurs.
        LastestFragmentModel record = null;
        try {
            // 查询
            record =  getDao().queryForId(id);
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
            closeHelper();
        }

        return record;
    }

    /**
     * 查找所有记录
     */
    public synchronized List<LastestFragmentModel> findAll() {
        // Null, not an empty list, is returned when the query fails.
        List<LastestFragmentModel> list = null;
        try {
            // 查询
            list = getDao().queryForAll();
        } catch (SQLException e) {
          LogUtils.i("DBInstance", e.getMessage());
        } finally {
            closeHelper();
        }
        return list;
    }


    /**
     * 添加一条record
     */
    public synchronized boolean insert(LastestFragmentModel record) {

        boolean success = false;
        // createOrUpdate inserts or updates by id. Success means exactly one row changed, so any
        // other count returns false.
        try {
            // 插入数据
            if (getDao().createOrUpdate(record).getNumLinesChanged() == 1) {
                success = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeHelper();
        }
        return success;
    }


    /**
     * 删除记录
     */
    public synchronized boolean delete(LastestFragmentModel record) {

        boolean success = false;
        try {
            // Success only when exactly one row was removed; deleting an absent record returns
            // false.
            if (getDao().delete(record)==1) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            closeHelper();
        }
        return success;
    }
}
