/*
 * Adds one PushCache row through the shared DBHelper's DAO, looking the helper up on every call;
 * an SQLException is caught and dropped without logging.
 */
package com.hyphenate.easeui.db;

import android.content.Context;

import java.sql.SQLException;

public class PushCacheDao {
    private Context context;

    public PushCacheDao(Context context) {
        this.context = context;
    }

    public void add(PushCache pushCache) {
        try {
            DBHelper.getHelper(context).getPushCacheDao().create(pushCache);
        } catch (SQLException e) {
            // TODO: handle exception
        }
    }
}
