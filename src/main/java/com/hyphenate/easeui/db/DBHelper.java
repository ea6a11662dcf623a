/*
 * Opens the single SQLite database behind the cache helpers. On first open it creates five
 * ORMLite-mapped tables, and on a version change it drops and recreates them all. Callers get one
 * shared instance through getHelper and then ask it for per-table DAOs, which are fetched lazily
 * and kept in fields until close clears them.
 */
package com.hyphenate.easeui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the database on the device; changing it makes the helper open a different,
     * empty database.
     */
    private static final String DATABASE_NAME = "gz_sqlite_cbc.db";

    private Dao<User, Integer> userDao;

    private Context context;

    private static DBHelper instance;

    private DBHelper(Context context) {
        // Schema version 1; raising this number makes the open helper call onUpgrade, which
        // discards every cached row.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // The five tables are created in sequence inside one try, so an SQLException on one table
        // skips the ones after it and is only printed.
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, PushCache.class);
            TableUtils.createTable(connectionSource, TuiFollowCache.class);
            TableUtils.createTable(connectionSource, TuiCollectCache.class);
            TableUtils.createTable(connectionSource, TuiComentCache.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores errors from dropping a table that does not exist, so the
            // upgrade can still reach onCreate.
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, PushCache.class, true);
            TableUtils.dropTable(connectionSource, TuiFollowCache.class, true);
            TableUtils.dropTable(connectionSource, TuiCollectCache.class, true);
            TableUtils.dropTable(connectionSource, TuiComentCache.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed later are
     * ignored and the same helper is returned.
     */
    public static synchronized DBHelper getHelper(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null)
                    instance = new DBHelper(context);
            }
        }

        return instance;
    }

    private Dao<TuiFollowCache, Integer> tuiFollowDao;
    private Dao<TuiCollectCache, Integer> tuiCollectDao;
    private Dao<PushCache, Integer> PushCacheDao;
    private Dao<TuiComentCache, Integer> tuiComentDao;

    public Dao<User, Integer> getUserDao() throws SQLException {
        // Each DAO getter asks ORMLite once and caches the result in its field, so repeated calls
        // return the same object until close.
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    public Dao<TuiFollowCache, Integer> getTuiFollowDao() throws SQLException {
        if (tuiFollowDao == null) {
            tuiFollowDao = getDao(TuiFollowCache.class);
        }
        return tuiFollowDao;
    }

    public Dao<PushCache, Integer> getPushCacheDao() throws SQLException {
        if (PushCacheDao == null) {
            PushCacheDao = getDao(PushCache.class);
        }
        return PushCacheDao;
    }

    public Dao<TuiCollectCache, Integer> getCollectDao() throws SQLException {
        if (tuiCollectDao == null) {
            tuiCollectDao = getDao(TuiCollectCache.class);
        }
        return tuiCollectDao;
    }

    public Dao<TuiComentCache, Integer> getComentDao() throws SQLException {
        if (tuiComentDao == null) {
            tuiComentDao = getDao(TuiComentCache.class);
        }
        return tuiComentDao;
    }

    @Override
    public void close() {
        // Clearing the cached DAOs makes the next getter call fetch a fresh DAO through getDao
        // instead of returning the one fetched before close.
        super.close();
        userDao = null;
        PushCacheDao = null;
        tuiFollowDao = null;
        tuiCollectDao = null;
        tuiComentDao = null;
    }
}
